// Stand-in for ksoap2's HttpTransportSE (no registry serves ksoap2): a SOAP 1.1 client over
// HttpURLConnection. It posts the envelope with the SOAPAction header and parses the answer's body.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    /** When set, call() keeps the request and response text in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = writeEnvelope((SoapObject) envelope.bodyOut);
        if (debug) {
            requestDump = request;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            connection.disconnect();
            // A plain IOException here. ksoap2 throws its HttpResponseException, a subclass that
            // also carries the status code.
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        byte[] response;
        try (InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
            response = in.readAllBytes();
        }
        if (debug) {
            responseDump = new String(response, StandardCharsets.UTF_8);
        }
        envelope.bodyIn = parseBody(response);
    }

    private static String writeEnvelope(SoapObject method) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"").append(SoapEnvelope.XSI).append("\" xmlns:v=\"").append(SoapEnvelope.ENV).append("\">")
                .append("<v:Header /><v:Body><").append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.getPropertyName(i);
            Object value = method.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\" />");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        return xml.append("</").append(method.getName()).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object parseBody(byte[] response) throws XmlPullParserException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response)).getDocumentElement();
        } catch (Exception e) {
            throw new XmlPullParserException("unreadable SOAP response: " + e.getMessage());
        }
        Element body = firstChild(root, "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new XmlPullParserException("SOAP response has no body");
        }
        if ("Fault".equals(content.getLocalName())) {
            Element code = firstChild(content, "faultcode");
            Element text = firstChild(content, "faultstring");
            return new SoapFault(code == null ? "" : code.getTextContent(), text == null ? "" : text.getTextContent());
        }
        return toSoapObject(content);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element) node;
                object.addProperty(child.getLocalName(),
                        firstChild(child, null) == null ? child.getTextContent() : toSoapObject(child));
            }
        }
        return object;
    }

    /** The first child element with the given local name, or the first child element when name is null. */
    private static Element firstChild(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
