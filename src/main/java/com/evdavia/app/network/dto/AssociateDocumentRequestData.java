/*
 * Request body of three strings, sent with their Java field names as JSON keys.
 */
package com.evdavia.app.network.dto;

public class AssociateDocumentRequestData {

    public String customTitle;
    public String document;
    public String myNotebook;

}
