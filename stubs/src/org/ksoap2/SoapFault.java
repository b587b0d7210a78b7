// Stand-in for ksoap2-android's org.ksoap2.SoapFault: a SOAP Fault in a reply, raised by getResponse().
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(SoapObject fault) {
        super(String.valueOf(fault.getPropertyText("faultstring")));
        faultcode = fault.getPropertyText("faultcode");
        faultstring = fault.getPropertyText("faultstring");
    }
}
