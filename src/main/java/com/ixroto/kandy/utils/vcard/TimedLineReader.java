/*
 * Wraps a reader as a BufferedReader that adds up the wall-clock milliseconds spent in each
 * readLine call, readable through getElapsedMillis.
 */
package com.ixroto.kandy.utils.vcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

class TimedLineReader extends BufferedReader {

    /**
     * Total milliseconds spent in {@link #readLine()} calls.
     */    
    private long elapsedMillis;

    public TimedLineReader(Reader in) {
        super(in);
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    @Override
    public String readLine() throws IOException {
        long startMillis = System.currentTimeMillis();
        String string = super.readLine();
        // Counted for end-of-stream reads too; an IOException skips this update.
        elapsedMillis += (System.currentTimeMillis() - startMillis);
        return string;
    }
}
