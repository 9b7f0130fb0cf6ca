// Replacement for the app's backend server: the service API (service/abuse/, abuse reports).
package com.evdavia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * POST service/abuse/ {email, document_id, document_title} records a report and answers
 * [{"id", "status"}]: "invalid" when document_id names no catalogue document, "rejected" when
 * the same email already reported that document, "received" otherwise.
 */
final class ServiceApi {

    private ServiceApi() {
    }

    static void handle(BackendState state, Exchange exchange) throws IOException {
        if (!exchange.pathIs("abuse")) return;
        if (!exchange.method.equals("POST")) {
            exchange.error(405, "method not allowed");
            return;
        }
        JsonObject body = exchange.jsonObject();
        String email = BackendState.string(body, "email");
        String documentId = BackendState.string(body, "document_id");
        String documentTitle = BackendState.string(body, "document_title");

        String status;
        Catalogue.Document document = null;
        try {
            document = documentId == null ? null : state.documentById(Long.parseLong(documentId));
        } catch (NumberFormatException ignored) {
        }
        if (document == null) {
            status = "invalid";
        } else {
            status = "received";
            for (BackendState.AbuseReport report : state.abuseReports) {
                if (report.documentId.equals(documentId) && report.email != null && report.email.equals(email)
                        && !"invalid".equals(report.status)) {
                    status = "rejected";
                }
            }
        }
        BackendState.AbuseReport report = state.addAbuseReport(email, documentId, documentTitle, status);

        JsonObject answer = new JsonObject();
        answer.addProperty("id", report.id);
        answer.addProperty("status", report.status);
        JsonArray reply = new JsonArray();
        reply.add(answer);
        exchange.json(201, reply);
    }
}
