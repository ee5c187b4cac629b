package minesweeper.event;

import java.util.EventObject;

/**
 * <b>Abstraction:</b>  event describing a change of a
 * <code>MineFieldCell</code>. */
public class MineFieldCellEvent
extends EventObject
{

/**
 * Constructs an instance with the given <code>source</code> of the event.
 * The source must not be <code>null</code>.
 * @param source
 *  Source of the event to be created.
 */
public MineFieldCellEvent(Object source)
{
  // EventObject rejects a null source with an IllegalArgumentException.
  super(source);
}

}
