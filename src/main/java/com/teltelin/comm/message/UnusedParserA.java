/*
 * Declares an empty ParserBase subclass that only inherits the static parseInt helper.
 */
package com.teltelin.comm.message;

public final class UnusedParserA extends ParserBase {
}
