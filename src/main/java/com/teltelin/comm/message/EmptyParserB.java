/*
 * Another final ParserBase subtype with no fields or methods of its own.
 */
package com.teltelin.comm.message;

public final class EmptyParserB extends ParserBase {
}
