/*
 * List reply whose objects array becomes UserAssociatedDocument entries.
 */
package com.evdavia.app.network.dto;

import java.util.ArrayList;

public class GetUserDocumentsResponseData {

    public ArrayList<UserAssociatedDocument> objects;

}
