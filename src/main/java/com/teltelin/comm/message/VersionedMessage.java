package com.teltelin.comm.message;

/**
 * The VersionedMessage. A parser that carries a protocol version.
 */

public abstract class VersionedMessage extends ParserBase {

    /** The version */
    protected int version;

    /**
     * Sets the protocol version
     * 
     * @param version
     *            the version
     */
    public final void setVersion(int version) {
		this.version = version;
    }
}
