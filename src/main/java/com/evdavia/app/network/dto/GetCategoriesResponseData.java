/*
 * List reply whose objects array is read into EvdaviaCategory entries.
 */
package com.evdavia.app.network.dto;

import com.evdavia.app.model.EvdaviaCategory;

import java.util.ArrayList;

public class GetCategoriesResponseData {

    public ArrayList<EvdaviaCategory> objects;

}
