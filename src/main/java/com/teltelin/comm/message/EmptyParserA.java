/*
 * Declares a final ParserBase subtype that adds no members of its own.
 */
package com.teltelin.comm.message;

public final class EmptyParserA extends ParserBase {
}
