/*
 * Three row kinds; SeparatorItem.getType returns SEP.
 */
package com.teltelin;

public enum ItemType {
   SEP,
   PACK,
   ACT;

}
