// Stand-in for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2). The request is always
// written as .NET expects it: the parameters as plain child elements in the method's namespace.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Never read here, unlike in ksoap2.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
