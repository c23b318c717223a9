/*
 * A final ParserBase subclass whose body is empty, inheriting everything.
 */
package com.teltelin.comm.message;

public final class EmptyParserC extends ParserBase {
}
