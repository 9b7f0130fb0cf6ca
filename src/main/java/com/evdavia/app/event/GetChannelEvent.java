package com.evdavia.app.event;

import com.evdavia.app.newmodel.EvdaviaDocument;

/**
 * Event notifying that the getChannel request was executed and must display
 * the channel name on the side menu of home activity
 */
public class GetChannelEvent {

    /**
     * When false, mcDocument may hold whatever the sender passed, so check this flag first.
     */
    public boolean isSuccess;

    public EvdaviaDocument mcDocument;

    public GetChannelEvent(boolean isSuccess, EvdaviaDocument mcDocument) {
        this.isSuccess = isSuccess;
        this.mcDocument = mcDocument;
    }
}
