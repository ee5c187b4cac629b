package minesweeper.event;

import java.util.EventListener;

/**
 * <b>Abstraction:</b>  callback interface for listeners registered at
 * instances of <code>MineField</code>.
 */
public interface MineFieldListener
extends EventListener
{

/**
 * This event indicates that a flag has just been added to a
 * <code>MineField</code>.
 * @param mfeEvent
 *  event describing the flagging of the cell.  This object is not
 *  <code>null</code>.
 */
public void flagAdded(MineFieldEvent mfeEvent);
/**
 * This event indicates that a flag has just been removed from a
 * <code>MineField</code>.
 * @param mfeEvent
 *  event describing the un-flagging of the cell.  This object is not
 *  <code>null</code>.
 */
public void flagRemoved(MineFieldEvent mfeEvent);
/**
 * This event indicates that the game has started - after this event has been
 * delivered, one may start running a time counter.
 * @param mfeEvent
 *  event describing the starting of the game.  This object is not
 *  <code>null</code>.
 */
public void gameStarts(MineFieldEvent mfeEvent);
/**
 * This event indicates that the player just has stepped onto a mine.
 * @param mfeEvent
 *  event describing having stepped onto a mine.  This object is not
 *  <code>null</code>.
 */
public void steppedOnAMine(MineFieldEvent mfeEvent);

}
