/*
 * Base for store list rows; getType drives the adapter's dispatch.
 */
package com.teltelin;

public abstract class Row
{
  final StoreAdapter owner;

  public Row(StoreAdapter ownr)
  {
    owner = ownr;
  }

  public abstract ItemType getType();
}
