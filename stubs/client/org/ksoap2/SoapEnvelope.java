// Stand-in for ksoap2's SoapEnvelope (no registry serves ksoap2): the SOAP version and the bodies
// that HttpTransportSE sends and fills.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** What the call sends: a SoapObject. */
    public Object bodyOut;
    /** What the call received: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
