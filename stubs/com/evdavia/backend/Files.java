// Replacement for the app's backend server: the file host (document files, covers, QR code images, web forms), made in code from the catalogue.
package com.evdavia.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET files/&lt;code&gt;.pdf (a one-page PDF of a pdf or map document, or of a contact card's
 * fields), .html (the page of an html, video or event document), .zip (the site of a "web"
 * document, with index.html), .mp4 (the video of a video document); covers/&lt;code&gt;.png; media/qrcodes/&lt;code&gt;.png (a QR code of the short link);
 * webforms/&lt;code&gt;.html (GET: the form; POST: records the answers).
 */
final class Files {

    private Files() {
    }

    static void handle(BackendState state, Exchange exchange) throws IOException {
        boolean read = exchange.method.equals("GET") || exchange.method.equals("HEAD");
        if (exchange.pathIs("files", null) && read) {
            file(state, exchange, exchange.segments.get(1));
        } else if (exchange.pathIs("covers", null) && read) {
            Catalogue.Document document = state.document(stripExtension(exchange.segments.get(1), ".png"));
            if (document != null) exchange.send(200, "image/png", png(96, 96, coverColor(document)));
        } else if (exchange.pathIs("media", "qrcodes", null) && read) {
            Catalogue.Document document = state.document(stripExtension(exchange.segments.get(2), ".png"));
            if (document != null) exchange.send(200, "image/png", qrCode(state.shortLink(document)));
        } else if (exchange.pathIs("webforms", null)) {
            Catalogue.Document document = state.document(stripExtension(exchange.segments.get(1), ".html"));
            if (document == null || !"webform".equals(document.contentType)) return;
            if (read) {
                exchange.send(200, "text/html; charset=utf-8", webForm(state, document).getBytes(StandardCharsets.UTF_8));
            } else if (exchange.method.equals("POST")) {
                BackendState.FormAnswer answer = new BackendState.FormAnswer();
                answer.formCode = document.code;
                Account account = state.accountByV2Authorization(exchange.header("Authorization"));
                answer.accountId = account != null ? account.id : null;
                answer.fields = exchange.form();
                answer.receivedAt = BackendState.now();
                state.formAnswers.add(answer);
                exchange.send(200, "text/html; charset=utf-8", thanks(state, document).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void file(BackendState state, Exchange exchange, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        if (dot < 0) return;
        Catalogue.Document document = state.document(name.substring(0, dot));
        if (document == null) return;
        String extension = name.substring(dot + 1);
        String type = document.contentType;
        if (extension.equals("pdf") && (type.equals("pdf") || type.equals("map") || type.equals("contact"))) {
            String text = type.equals("contact") ? contactCard(state, document) : document.text;
            exchange.send(200, "application/pdf", pdf(state.title(document), text));
        } else if (extension.equals("zip") && type.equals("web")) {
            exchange.send(200, "application/zip", site(document));
        } else if (extension.equals("mp4") && document.video) {
            exchange.send(200, "video/mp4", mp4());
        } else if (extension.equals("html") && (type.equals("html") || type.equals("event"))) {
            exchange.send(200, "text/html; charset=utf-8", page(state, document).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ----------------------------------------------------------------------------- HTML

    private static String page(BackendState state, Catalogue.Document document) {
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(escape(document.title)).append("</h1>\n");
        if (document.video) {
            for (Catalogue.Link link : document.links) {
                if ("vid".equals(link.type)) {
                    body.append("<video controls width=\"100%\" src=\"").append(escape(state.absolute(link.url))).append("\"></video>\n");
                }
            }
        }
        if (document.text != null) body.append("<p>").append(escape(document.text)).append("</p>\n");
        return html(document.title, body.toString());
    }

    /** the card's fields as text: "email: ...; full name: ..." */
    private static String contactCard(BackendState state, Catalogue.Document document) {
        Account owner = state.accounts.get(document.contactAccountId);
        StringBuilder text = new StringBuilder("email: ").append(owner.email);
        for (Map.Entry<String, String> field : owner.profile.entrySet()) {
            if (field.getValue().isEmpty() || field.getKey().equals("user_language")) continue;
            text.append("; ").append(field.getKey().replace('_', ' ')).append(": ").append(field.getValue());
        }
        return text.toString();
    }

    private static String webForm(BackendState state, Catalogue.Document document) {
        String body = "<h1>" + escape(document.title) + "</h1>\n"
                + (document.text != null ? "<p>" + escape(document.text) + "</p>\n" : "")
                + "<form method=\"post\" action=\"" + escape(state.webformUrl(document)) + "\">\n"
                + "<p><label>Name <input name=\"name\" required></label></p>\n"
                + "<p><label>Email <input name=\"email\" type=\"email\"></label></p>\n"
                + "<p><label>Message <textarea name=\"message\"></textarea></label></p>\n"
                + "<p><button type=\"submit\">Send</button></p>\n"
                + "</form>\n";
        return html(document.title, body);
    }

    private static String thanks(BackendState state, Catalogue.Document document) {
        int count = 0;
        for (BackendState.FormAnswer answer : state.formAnswers) {
            if (answer.formCode.equals(document.code)) count++;
        }
        return html(document.title, "<h1>Thank you</h1>\n<p>Your answer to \"" + escape(document.title)
                + "\" was received (" + count + " so far).</p>\n");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + escape(title) + "</title>\n</head>\n<body>\n" + body + "</body>\n</html>\n";
    }

    private static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ----------------------------------------------------------------------------- zip

    /** index.html and style.css */
    private static byte[] site(Catalogue.Document document) throws IOException {
        String index = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + escape(document.title) + "</title>\n"
                + "<link rel=\"stylesheet\" href=\"style.css\">\n</head>\n<body>\n"
                + "<h1>" + escape(document.title) + "</h1>\n"
                + "<p>" + escape(document.text) + "</p>\n</body>\n</html>\n";
        String style = "body { font-family: sans-serif; margin: 16px; color: #222; }\nh1 { color: #b71c1c; }\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(index.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("style.css"));
            zip.write(style.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ----------------------------------------------------------------------------- PDF

    /** a one-page A4 PDF with the title and the text */
    static byte[] pdf(String title, String text) {
        StringBuilder content = new StringBuilder();
        content.append("BT /F1 22 Tf 56 770 Td (").append(pdfString(title)).append(") Tj ET\n");
        int y = 735;
        for (String line : wrap(text == null ? "" : text, 80)) {
            content.append("BT /F1 12 Tf 56 ").append(y).append(" Td (").append(pdfString(line)).append(") Tj ET\n");
            y -= 16;
        }
        String stream = content.toString();

        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                + "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream");

        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** printable Latin-1 only, with ( ) \ escaped, so one char is one byte */
    private static String pdfString(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') out.append('\\').append(c);
            else if (c >= 32 && c <= 126 || c >= 160 && c <= 255) out.append(c);
            else out.append('?');
        }
        return out.toString();
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    // ----------------------------------------------------------------------------- MP4

    /** an MP4 container of one second with no track: ftyp and moov/mvhd */
    static byte[] mp4() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftyp");
        out.writeBytes("isom");
        out.writeInt(512);
        out.writeBytes("isom");
        out.writeBytes("mp41");

        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);            // version 0, no flags
        out.writeInt(0);            // creation time
        out.writeInt(0);            // modification time
        out.writeInt(1000);         // time scale
        out.writeInt(1000);         // duration: one second
        out.writeInt(0x00010000);   // rate 1.0
        out.writeShort(0x0100);     // volume 1.0
        out.write(new byte[10]);    // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) out.writeInt(value);
        out.write(new byte[24]);    // pre-defined
        out.writeInt(1);            // next track id
        out.flush();
        return bytes.toByteArray();
    }

    // ----------------------------------------------------------------------------- PNG

    private static int coverColor(Catalogue.Document document) {
        switch (document.contentType) {
            case "pdf":
                return 0xC62828;
            case "web":
                return 0x2E7D32;
            case "webform":
                return 0x6A1B9A;
            case "channel":
                return 0xEF6C00;
            case "contact":
                return 0x00838F;
            default:
                return document.video ? 0x283593 : 0x1565C0;
        }
    }

    private static byte[] qrCode(String text) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IOException("cannot encode " + text, e);
        }
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0x000000 : 0xFFFFFF;
            }
        }
        return png(matrix.getWidth(), matrix.getHeight(), pixels);
    }

    private static byte[] png(int width, int height, int color) throws IOException {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, color);
        return png(width, height, pixels);
    }

    /** an 8-bit RGB PNG of 0xRRGGBB pixels */
    static byte[] png(int width, int height, int[] pixels) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION))) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    int pixel = pixels[y * width + x];
                    deflater.write(pixel >> 16 & 0xFF);
                    deflater.write(pixel >> 8 & 0xFF);
                    deflater.write(pixel & 0xFF);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(width);
        headerOut.writeInt(height);
        headerOut.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        out.flush();
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static String stripExtension(String name, String extension) {
        return name.endsWith(extension) ? name.substring(0, name.length() - extension.length()) : null;
    }
}
