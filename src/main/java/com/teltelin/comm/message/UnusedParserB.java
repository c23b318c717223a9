/*
 * Declares an empty ParserBase subclass with nothing beyond the inherited parseInt helper.
 */
package com.teltelin.comm.message;

public final class UnusedParserB extends ParserBase {
}
