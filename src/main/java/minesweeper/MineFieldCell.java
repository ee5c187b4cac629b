package minesweeper;

import java.awt.Color;
import java.awt.Component;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

import minesweeper.event.MineFieldCellEvent;
import minesweeper.event.MineFieldCellListener;

/**
 * <p>A cell of a <code>MineField</code> visualizes a small rectangle which
 * encloses a component to be displayed at the position.

 * <p>Instances of this class are owned by the class <code>MineField</code>.

 * <p>Immediately after creation, a <code>MineField</code> cell is not covered
 * by anything and displays a button.

 * <p>Toggling the flag of a cell will cause it to display a flag.  Players are
 * supposed to place flags to all cells they have identified to be owners of
 * mines.  Toggling the flag again will cause it to display a blank button
 * again.  Flags can only be toggled while the cell is not yet revealed.

 * <p>Revealing a cell shows what it hides:<ul>
 * <li>Either we step onto a mine - and show this (by displaying a mine on a
 *  red background).  In this case we notify our listeners via specialized
 *  event.</li>
 * <li>Or the player didn't step onto a mine.  For a location where no mine is
 *  hidden - we need only to reveal how many neighboured cells (up to 8 cells)
 *  hide a mine.  If no neighboured cell hides a mine, this results in
 *  displaying a uniformly grey filled cell.  If neighboured cells hide mines,
 *  we reveal how many do by displaying a number.  The color of this number
 *  depends on how many neighboured cells hide mines:  we use a different color
 *  for one, two, three, .., eight.</li>
 * </ul>
 * @see MineField
 * @see minesweeper.event.MineFieldCellEvent
 * @see minesweeper.event.MineFieldCellListener
 */
public class MineFieldCell
{

/**
 * Constant used as content for revealed cells not being surrounded by any mine.
 */
private static final JLabel EMPTY = new JLabel();
/**
 * Constant used to indicate a revealed cell not containing a mine but having
 * been flagged by a player.
 */
private static final JLabel ERROR = new JLabel(new ImageIcon("minesweeper/images/Error.gif"));
/**
 * Constant used to indicate a revealed cell containing a mine.
 */
private static final JLabel MINE = new JLabel(new ImageIcon("minesweeper/images/Mine.gif"));
/**
 * Constant used as content for not yet revealed cells having been flagged as
 * containing mines by a player.
 */
private static final ImageIcon FLAG = new ImageIcon("minesweeper/images/Flag.gif");
/**
 * Instances being used to visualize the number of surrounding mines within
 * uncovered cells.  The index within this array corresponds to the number of
 * surrounding mines minus one.
 */
private static final JLabel DIGITS[] = {
  new JLabel("1", JLabel.CENTER),
  new JLabel("2", JLabel.CENTER),
  new JLabel("3", JLabel.CENTER),
  new JLabel("4", JLabel.CENTER),
  new JLabel("5", JLabel.CENTER),
  new JLabel("6", JLabel.CENTER),
  new JLabel("7", JLabel.CENTER),
  new JLabel("8", JLabel.CENTER)
};
/**
 * Swing labels are transparent by default, so each one is made opaque to get its background
 * painted. These labels are shared by every cell, so changing one changes it everywhere.
 */
static
{
  // Element i shows the count i+1, so each colour below belongs to the count one above its index.
  DIGITS[ 0].setForeground( new Color(   0,   0, 255)                       );
  DIGITS[ 1].setForeground( new Color(   0, 128,   0)                       );
  DIGITS[ 2].setForeground( new Color( 255,   0,   0)                       );
  DIGITS[ 3].setForeground( new Color(   0,   0, 128)                       );
  DIGITS[ 4].setForeground( new Color( 128,   0,   0)                       );
  DIGITS[ 5].setForeground( new Color(   0, 255,   0)                       );
  DIGITS[ 6].setForeground( new Color( 255, 255,   0)                       );
  DIGITS[ 7].setForeground( new Color(   0, 255, 255)                       );
  for ( int i = 0; i < 8; i++ ) {
    DIGITS[i].setBackground( Color.lightGray
    );
    DIGITS[i].setOpaque(     true           );
  }
  
  EMPTY .setBackground( Color.lightGray );
  EMPTY .setOpaque(     true            );

  ERROR .setBackground( Color.lightGray );
  ERROR .setOpaque(     true            );

  MINE  .setBackground( Color.red       );
  MINE  .setOpaque(     true            );
}
/**
 * Button we are visualizing while not revealed.
 */
private final JButton btnButton = new JButton();
/**
 * All neighbours registered with us.
 */
private final LinkedList lstSurrounders = new LinkedList();
/**
 * Indicates whether a mine has been settled onto us or not.
 */
private boolean bContainsAMine = false;
/**
 * Indicates whether our player supposes our location to contain a mine or
 * not.
 */
private boolean bPlayerSupposesAMine = false;
/**
 * Indicates whether we are revealed or not.
 */
private boolean bIsRevealed = false;
/**
 * Indicates how many surrounding neighbours of us contain a mine.
 */
private int iSurroundingMines = 0;
/**
 * Listeners registered at us.
 */
private final EventListenerList lstListeners = new EventListenerList();
/**
 * Event to forward to listeners - is lazily de-facto final after being
 * assigned.
 */
private MineFieldCellEvent mfceEvent = null;



/**
 * Returns the component to be visualized within our cell.
 * @return Visual representation of us - is never <code>null</code>.
 */
public Component getComponent()
{
  // Order matters: a revealed mine shows MINE even if flagged. ERROR is only reached for a
  // revealed, flagged cell without a mine, and only revealError produces that, because reveal
  // skips flagged cells.
  JComponent comp;
  
  if ( ! isRevealed() ) {
    comp = btnButton;
  } else if ( bContainsAMine ) {
    comp = MINE;
  } else if ( bPlayerSupposesAMine ) {
    comp = ERROR;
  } else if ( getSurroundingMineCount() == 0 ) {
    comp = EMPTY;
  } else {
    // A count n in 1..8 maps to DIGITS[n-1], e.g. 3 surrounding mines shows DIGITS[2]; a count
    // above 8 would fall outside the array.
    comp = DIGITS[getSurroundingMineCount()-1];
  }
  
  return comp;
}

/**
 * Queries whether a mine has been settled onto our location.
 * @return <code>true</code>, if a mine has been settled onto us.
 * @see #settleAMine
 */
public boolean doesContainAMine()
{
  return bContainsAMine;
}

/**
 * Returns the number of surrounding mines.

 * <p>Note that this method returns <code>0</code> if no neighbours have been
 * registered for us at all.
 * @return Number of surrounding mines which will be revealed if revealing us.
 * @see #increaseSurroundingMineCount
 * @see #registerAsSurrounder
 * @see #revealSurrounders
 */
public int getSurroundingMineCount()
{
  return iSurroundingMines;
}

/**
 * Queries whether our player supposes a mine having been settled onto our
 * location.
 * @return <code>true</code>, if our player supposes a mine being settled onto
 *  us.
 * @see #toggleFlag
 */
public boolean isFlagged()
{
  return bPlayerSupposesAMine;
}

/**
 * Queries whether we are already revealed or not.
 * @return <code>true</code>, if we are already revealed.
 */
public boolean isRevealed()
{
  return bIsRevealed;
}

/**
 * <b>INTERNAL:</b>  A neighbour onto which a mine has been settled increases
 * our count of surrounding mines.
 */
public void increaseSurroundingMineCount()
{
  iSurroundingMines++;
}

/**
 * <b>INTERNAL:</b> Our minefield registers the given cell as being a
 * surrounder.
 * @param otherCell
 *  Neighbouring cell.
 */
public void registerAsSurrounder(MineFieldCell otherCell)
{
  // There is no duplicate check: a neighbour registered twice gets its mine count raised twice and
  // is counted twice as a flag.
  lstSurrounders.addLast(otherCell);
}

/**
 * <b>INTERNAL:</b> Resets to default state.
 * <p>This method resets all state of the cell including a possibly remembered
 * fact of neighboured cells hiding mines but excluding all references to our
 * neighbours.
 */
public void reset()
{
  // Neighbour links survive. The count is zeroed here and raised by the neighbours' settleAMine,
  // so every cell must be reset before any mine is settled again. No display event is fired.
  bContainsAMine       = false;
  bPlayerSupposesAMine = false;
  bIsRevealed          = false;
  iSurroundingMines    = 0;
  btnButton.setIcon(       null );
}

/**
 * Reveals ourselves due to a click from our player.

 * If we're revealed already or flagged, nothing happens.
 * Otherwise we reveal what we have to reveal to our player:<ul>
 * <li>If we contain a mine, we notify our listeners.</li>
 * <li>If we don't contain a mine and don't have any surrounding mines, we
 *  reveal all our neighbours at once, too.  (This might result in a chain
 *  reaction.)</li>
 * </ul>
 * @see minesweeper.event.MineFieldCellEvent
 * @see minesweeper.event.MineFieldCellListener
 * @see #revealError
 */
public void reveal()
{
  if (     ! bIsRevealed
       && ! bPlayerSupposesAMine
     )
  {
    // Marked revealed before recursing, so neighbours that list us too stop at the first check
    // instead of recursing back without end.
    bIsRevealed = true;
    if ( bContainsAMine ) {
      fireSteppedOnAMine();
    } else if ( iSurroundingMines == 0 ) {
      // Only a zero count cascades; flagged or already revealed neighbours are skipped by their
      // own reveal.
      for ( ListIterator it = lstSurrounders.listIterator(); it.hasNext(); )
      {
        ((MineFieldCell)it.next()).reveal();
      }
    }

    // Fired after the cascade, so neighbours report their change before we do; on a mine,
    // steppedOnAMine goes out before this.
    fireDisplayChanged();
  }
}

/**
 * Reveals that our player has flagged us although no mine has been settled
 * onto us.

 * <p>Nothing happens if we are revealed already, not flagged or do contain a
 * mine.
 * @see minesweeper.event.MineFieldCellEvent
 * @see minesweeper.event.MineFieldCellListener
 * @see #reveal
 * @see #revealSurrounders
 */
public void revealError()
{
  if (     ! bIsRevealed
       &&   bPlayerSupposesAMine
       && ! bContainsAMine
     )
  {
    // getComponent now shows ERROR for this cell; a flagged cell with a mine stays covered.
    bIsRevealed = true;
    fireDisplayChanged();
  }
}

/**
 * Causes all of our surrounding cells to be revealed.

 * <p>If we are revealed and the number of flagged surrounding cells equals
 * the number of our surrounding mines, all surrounding cells which are
 * neither flagged nor revealed already get revealed.  Otherwise nothing
 * happens.

 * <p>This behaviour emulates "group click" as being a common behaviour of
 * more experienced players.
 * @see minesweeper.event.MineFieldCellEvent
 * @see minesweeper.event.MineFieldCellListener
 * @see #reveal
 * @see #revealError
 */
public void revealSurrounders()
{
  if ( bIsRevealed ) {
    ListIterator it;
    int i = 0;
    
    // (1) Count whether we are allowed to ask our neighbours for revelation:
    for ( it = lstSurrounders.listIterator(); it.hasNext(); )
    {
      // Flags are counted, not checked: a misplaced flag lets the loop below reveal a mine.
      if ( ((MineFieldCell)it.next()).isFlagged() ) {
        i++;
      }
    }
    // With no surrounding mines and no flags, 0 equals 0, so every neighbour is revealed.
    if ( i == iSurroundingMines ) {
      // (2) We're allowed to ask => we do:
      for ( it = lstSurrounders.listIterator(); it.hasNext();)
      {
        ((MineFieldCell)it.next()).reveal();
      }
    }
  }
}

/**
 * <b>INTERNAL:</b> Settles having a mine onto us.
 * <p>This implies all neighbours to get increased surrounding mines.
 * @see #doesContainAMine
 * @see #registerAsSurrounder
 */
public void settleAMine()
{
  // Each call raises every neighbour's count, so settling the same cell twice without a reset
  // counts its mine twice.
  bContainsAMine = true;
  
  for ( ListIterator it = lstSurrounders.listIterator(); it.hasNext(); )
  {
    ((MineFieldCell)it.next()).increaseSurroundingMineCount();
  }
}

/**
 * Toggles the flag of us due to right-click of our player.

 * <p>If we're revealed already, nothing happens.  If our player toggles the
 * flag for us, we either visualize that our player places or removes a flag
 * for us.
 * @see minesweeper.event.MineFieldCellEvent
 * @see minesweeper.event.MineFieldCellListener
 * @see #isFlagged
 */
public void toggleFlag()
{
  if ( ! bIsRevealed ) {
    bPlayerSupposesAMine = ! bPlayerSupposesAMine;
    if ( bPlayerSupposesAMine ) {
      // The icon is set before the events so that listeners already see the new face; the flag
      // event comes first, then the display event.
      btnButton.setIcon( FLAG );
      fireFlagAdded();
    } else {
      btnButton.setIcon( null );
      fireFlagRemoved();
    }
  
    fireDisplayChanged();
  }
}

/**
 * Adds a listener of instances of {@link MineFieldCellListener} to us.
 * @param listener
 *  Listener to register at us.
 * @see #removeListener
 */
public void addListener(MineFieldCellListener listener)
{
  // The listener interface is the key under which listeners are stored and matched.
  lstListeners.add(MineFieldCellListener.class, listener);
}

/**
 * Removes a listener of instances of {@link MineFieldCellListener} from us.
 * @param listener
 *  Listener to deregister from us.
 * @see #addListener
 */
public void removeListener(MineFieldCellListener listener)
{
  lstListeners.remove(MineFieldCellListener.class, listener);
}

/**
 * Notifies interested listeners that our display has just changed.
 * @see #addListener
 * @see #removeListener
 */
protected void fireDisplayChanged()
{
  // The list holds class and listener in pairs, walked from the end, so the most recently added
  // listener is notified first. One event object is created lazily and reused for every
  // notification from this cell.
  Object listeners[] = lstListeners.getListenerList();
  for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
    if ( listeners[i] == MineFieldCellListener.class )
    {
      if ( mfceEvent == null ) {
        mfceEvent = new MineFieldCellEvent(this);
      }
      ((MineFieldCellListener)listeners[i+1]).displayChanged(mfceEvent);
    }
  }
}

/**
 * Notifies interested listeners that a flag has just been added to us.
 * @see #addListener
 * @see #removeListener
 */
protected void fireFlagAdded()
{
  Object listeners[] = lstListeners.getListenerList();
  for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
    if ( listeners[i] == MineFieldCellListener.class )
    {
      if ( mfceEvent == null ) {
        mfceEvent = new MineFieldCellEvent(this);
      }
      ((MineFieldCellListener)listeners[i+1]).flagAdded(mfceEvent);
    }
  }
}

/**
 * Notifies interested listeners that a flag has just been removed from us.
 * @see #addListener
 * @see #removeListener
 */
protected void fireFlagRemoved()
{
  Object listeners[] = lstListeners.getListenerList();
  for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
    if ( listeners[i] == MineFieldCellListener.class )
    {
      if ( mfceEvent == null ) {
        mfceEvent = new MineFieldCellEvent(this);
      }
      ((MineFieldCellListener)listeners[i+1]).flagRemoved(mfceEvent);
    }
  }
}

/**
 * Notifies interested listeners that our cell has just been revealed in order
 * to display that our cell contains a mine.
 * @see #addListener
 * @see #removeListener
 */
protected void fireSteppedOnAMine()
{
  Object listeners[] = lstListeners.getListenerList();
  for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
    if ( listeners[i] == MineFieldCellListener.class )
    {
      if ( mfceEvent == null ) {
        mfceEvent = new MineFieldCellEvent(this);
      }
      ((MineFieldCellListener)listeners[i+1]).steppedOnAMine(mfceEvent);
    }
  }
}

}
