/*
 * Holds one page of channel documents read from the server: a total count and the documents in
 * this reply.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.newmodel.EvdaviaDocument;

import java.util.List;

public class GetChannelDocumentsDataResponse {

    int count;

    List<EvdaviaDocument> results;

    public int getCount(){ return count; }

    public List<EvdaviaDocument> getResults(){ return results; }

}
