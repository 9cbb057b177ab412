/*
 * Stand-in for the Datecs printer SDK's ProtocolAdapter, which is not served by any package
 * registry. It has only the members that the app calls. It speaks no framed protocol, so it reports
 * the protocol as off and the app drives the printer on the raw streams; a channel is those streams.
 */
package com.datecs.api.printer;

import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
    public static final int CHANNEL_PRINTER = 1;
    private final InputStream in;
    private final OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int channel) {
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return in;
    }

    public OutputStream getRawOutputStream() {
        return out;
    }

    public class Channel {
        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }
    }
}
