package com.teltelin.comm.message;

/**
 * Base class for message parsers.
 */
public abstract class ParserBase {
}
