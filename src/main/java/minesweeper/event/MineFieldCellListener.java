package minesweeper.event;

import java.util.EventListener;

/**
 * <b>Abstraction:</b>  callback interface for listeners registered at
 * instances of <code>MineFieldCell</code>.
 */
public interface MineFieldCellListener
extends EventListener
{

/**
 * This event indicates that the display of a <code>MineFieldCell</code> has
 * just changed (e.g. has been revealed etc.).
 * @param mfceEvent
 *  event describing the change of the display.  This object is not
 *  <code>null</code>.
 */
public void displayChanged(MineFieldCellEvent mfceEvent);
/**
 * This event indicates that a <code>MineFieldCell</code> has just been
 * flagged.
 * @param mfceEvent
 *  event describing the flagging of the cell.  This object is not
 *  <code>null</code>.
 */
public void flagAdded(MineFieldCellEvent mfceEvent);
/**
 * This event indicates that a <code>MineFieldCell</code> has just been
 * un-flagged.
 * @param mfceEvent
 *  event describing the un-flagging of the cell.  This object is not
 *  <code>null</code>.
 */
public void flagRemoved(MineFieldCellEvent mfceEvent);
/**
 * This event indicates that a <code>MineFieldCell</code> has just been stepped
 * onto - and revealed to display that our player stepped onto a mine.
 * @param mfceEvent
 *  event describing having stepped onto a mine.
 */
public void steppedOnAMine(MineFieldCellEvent mfceEvent);

}
