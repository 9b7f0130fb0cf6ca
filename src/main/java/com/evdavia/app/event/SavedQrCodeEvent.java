/*
 * Wraps a QR code item, held privately and set only at construction.
 */
package com.evdavia.app.event;

import com.evdavia.app.model.QrCodeItem;

public class SavedQrCodeEvent {
    private QrCodeItem qrCodeItem;

    public SavedQrCodeEvent(QrCodeItem qrCodeItem) {
        this.qrCodeItem = qrCodeItem;
    }
}
