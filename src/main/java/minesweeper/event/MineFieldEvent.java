package minesweeper.event;

import java.util.EventObject;

/**
 * <b>Abstraction:</b>  event describing a change of a
 * <code>MineField</code> - it contains information about the source of the
 * event only.
 */
public class MineFieldEvent
extends EventObject
{

/**
 * Constructs an instance with the given <code>source</code> of the event.
 * The source must not be <code>null</code>.
 * @param source
 *  Source of the event to be created.
 */
public MineFieldEvent(Object source)
{
  // EventObject rejects a null source by throwing an IllegalArgumentException, so every event has
  // a source.
  super(source);
}

}
