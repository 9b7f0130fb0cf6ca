/*
 * Holds one capture record: when a code was captured, the code, the user's email, an optional
 * error message and a processed flag that starts false.
 */
package com.evdavia.app.newmodel;

import java.util.Date;

public class Payload {

    /**
     * Data e hora da captura.
     */
    private Date captureDate;

    /**
     * Código do Evdavia.
     */
    private String code;

    /**
     * Endereço de email do usuário.
     */
    private String email;

    /**
     * Mensagem de erro caso preenchido
     */
    private String error_message;

    /**
     * Marca que informa se o payload já foi processado
     */
    private Boolean processed = false;

    /**
     * Leaves error_message null and processed at its initial false.
     */
    public Payload(Date captureDate, String code, String email) {
        this.captureDate = captureDate;
        this.code = code;
        this.email = email;
    }

    /**
     * Overwrites the initial false with whatever is passed, null included, since processed is a
     * boxed Boolean.
     */
    public Payload(Date captureDate, String code, String email, String error_message, Boolean processed) {
        this.captureDate = captureDate;
        this.code = code;
        this.email = email;
        this.error_message = error_message;
        this.processed = processed;
    }

    public Date getCaptureDate() { return captureDate; }

    public void setCaptureDate(Date captureDate) { this.captureDate = captureDate; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getError_message() { return error_message; }

    public void setError_message(String error_message) { this.error_message = error_message; }

    public Boolean getProcessed() { return processed; }

    public void setProcessed(Boolean processed) { this.processed = processed; }
}
