package com.evdavia.app.network.response;

import com.evdavia.app.event.GetQrcodeEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.Logger;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the media of the user's contact document and posts the URL of its QR code image as a
 * GetQrcodeEvent; the URL is also kept on the Firestore profile so later screens load it directly.
 */
public class MediaGetResponse implements Callback<MediaResponseData> {

    @Override
    public void onResponse(Call<MediaResponseData> call, Response<MediaResponseData> response) {
        MediaResponseData data = response.body();
        if (response.isSuccessful() && data != null && data.results != null && !data.results.isEmpty()
                && data.results.get(0).getURL() != null) {
            String url = data.results.get(0).getURL();
            FirebaseFacade.updateProfileQrCodeUrl(url);
            EventBus.getDefault().post(new GetQrcodeEvent(true, url));
        } else {
            Logger.debug(MediaGetResponse.class.getSimpleName() + " - no QR code media, response code " + response.code());
            EventBus.getDefault().post(new GetQrcodeEvent(false, null));
        }
    }

    @Override
    public void onFailure(Call<MediaResponseData> call, Throwable t) {
        if (call.isCanceled()) {
            Logger.error(MediaGetResponse.class.getSimpleName() + " - request was cancelled");
        } else {
            EventBus.getDefault().post(new GetQrcodeEvent(false, null));
        }
    }
}
