package minesweeper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import minesweeper.event.MineFieldCellEvent;
import minesweeper.event.MineFieldCellListener;
import minesweeper.event.MineFieldEvent;
import minesweeper.event.MineFieldListener;

/**
 * This class represents a mine field.
 *
 * @see minesweeper.MainFrame
 */
public class MineField extends JPanel {

  /**
   * Used as minimum, preferred and maximum width, which pins every column to exactly 16 pixels.
   */
  private final static int
    CELLWIDTH = 16;

  // Fields.

  int // Friend.
    iColumns, // Not yet initialized.
    iRows;
  private int // Not yet initialized.
    iInitialMines;
  /**
   * Package-private. The mouse listeners check it, and stopGame clears it to ignore clicks after a
   * mine.
   */
  boolean
    bGameAllowed = true;
  private boolean
    bGameStarted = false;
  private MineFieldCell[][] // Not yet initialized.
    mfcCells;
  private JTable // Not yet initialized.
    jtTable;
  /**
   * The model reads iColumns, iRows and mfcCells live. Each value is the MineFieldCell itself,
   * which the renderer below displays.
   */
  private final AbstractTableModel
    tmTableModel = new AbstractTableModel() {
      public int getColumnCount() {
        return iColumns;
      }

      public int getRowCount() {
        return iRows;
      }

      // JTable passes (row, column), which is the same order getCell takes.
      public Object getValueAt(int rowIndex, int colIndex) {
        return getCell(rowIndex, colIndex);
      }
    };
  /**
   * Created lazily on the first fire and then shared by every event type. Its source is always
   * this MineField.
   */
  private MineFieldEvent
    mfeEvent = null;

  // Constructors.

  /**
   * Creates a new <code>MineField</code> object
   * with the specified number of columns and rows
   * that have the specified number of mines hidden.
   *
   * @param iColumns The number of columns in <code>MineField</code>.
   * @param iRows The number of rows in <code>MineField</code>.
   * @param iMines The number of mines hidden on the <code>MineField</code>'s
   *               mine field.
   */
  public MineField(int iColumns, int iRows, int iMines) {

    // Call super constructor.

    super(new GridBagLayout());

    // Create mine field.

    iInitialMines = iMines;
    // Must run before the JTable is built. The table creates its columns from the model's column
    // count at construction, and the column loop below depends on them.
    setDimension(iColumns, iRows);

    // Create table.

    jtTable = new JTable(tmTableModel);
    // Zero spacing makes the cell components touch, with no grid gap.
    jtTable.setIntercellSpacing(new Dimension(0, 0));
    jtTable.setEnabled(false); // Disallow editing of cells.
    // Without this the table would resize columns and override the fixed widths.
    jtTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // Do not change cell dimensions.
    TableColumnModel tcmColumnModel = jtTable.getColumnModel();
    TableCellRenderer tcrCellRenderer = new TableCellRenderer() {
                                          public Component getTableCellRendererComponent(
                                              JTable jtTable,
                                              Object obCell,
                                              boolean bSelected,
                                              boolean bFocus,
                                              int iRow,
                                              int iColumn) { // Display component contained by cell.
                                            // Every model value is a MineFieldCell. Its own
                                            // component is drawn, so selection and focus states
                                            // have no effect on the look.
                                            return ((MineFieldCell)obCell).getComponent();
                                          }
                                        };
    // Covers exactly the columns created from the model, one per field column.
    for (int i = 0; i < tcmColumnModel.getColumnCount(); ++i) {
      TableColumn tcColumn = tcmColumnModel.getColumn(i);
      tcColumn.setCellRenderer(tcrCellRenderer);
      tcColumn.setMinWidth(CELLWIDTH);
      tcColumn.setPreferredWidth(CELLWIDTH);
      tcColumn.setMaxWidth(CELLWIDTH);
    }

    jtTable.addMouseListener(new MouseAdapter() {
                               public void mouseClicked(MouseEvent me) {
                                 // A click with both buttons down reveals the neighbours of the
                                 // clicked cell. startGame ensures the mines are placed first.
                                 if (bGameAllowed) {
                                   // User uses both mouse buttons: the one that changed is in
                                   // getModifiers, the one still held only in getModifiersEx.
                                   if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0
                                         && (me.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0
                                       || (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0
                                         && (me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                                     startGame(me.getPoint());
                                     revealSurrounders(me.getPoint());
                                   }
                                 }
                               }

                               public void mousePressed(MouseEvent me) {
                                 if (bGameAllowed) {
                                   // Flags toggle on press, not release, and a right press also
                                   // starts the game and places the mines.
                                   if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                                     startGame(me.getPoint());
                                     toggleFlag(me.getPoint());
                                   }
                                 }
                               }

                               public void mouseReleased(MouseEvent me) {
                                 if (bGameAllowed) {
                                   if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0
                                         || (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                                     // Start Game.
                                     startGame(me.getPoint());
                                     // Both buttons together reveal the neighbours. Button 1 alone
                                     // reveals the cell itself.
                                     if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0
                                           && (me.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0
                                         || (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0
                                           && (me.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                                       revealSurrounders(me.getPoint());
                                     }
                                     else if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                                       reveal(me.getPoint());
                                     }
                                   } // else nothing special for button 3 operation (because it was done on mouse pressed).
                                 }
                               }
                             });

    // Set up states.

    reset(true);

    // Set up panel.

    GridBagConstraints eConstraints = new GridBagConstraints();
    eConstraints.gridx = 0;
    eConstraints.gridy = 0;
    // REMAINDER makes the table the only component in the panel's grid.
    eConstraints.gridwidth = GridBagConstraints.REMAINDER;
    eConstraints.gridheight = GridBagConstraints.REMAINDER;
    eConstraints.weightx = 0;
    eConstraints.weighty = 0;
    eConstraints.anchor = GridBagConstraints.CENTER;
    eConstraints.fill = GridBagConstraints.NONE;

    add(jtTable, eConstraints);
  }

  // Methods.

  /**
   * Returns the <code>MineFieldCell</code> specified by the parameters
   * <code>iRow</code> and <code>iColumn</code>.
   *
   * @param iRow The row coordinate of the cell to return.
   * @param iColumn The column coordinate of the cell to return.
   * @return The specified cell.
   */
  public MineFieldCell getCell(int iRow, int iColumn) {
    // Indexed as [row][column]. Out-of-range coordinates throw ArrayIndexOutOfBoundsException.
    return mfcCells[iRow][iColumn];
  }

  /**
   * @return The number of columns of the <code>MineField</code> object.
   */
  public int getColumnCount() {
    return iColumns;
  }

  /**
   * @return The number of rows of the <code>MineField</code> object.
   */
  public int getRowCount() {
    return iRows;
  }

  /**
   * Hides mines randomly throughout <code>MineField</code>. The cell
   * detailed by the parameters <code>iRow</code> and <code>iColumn</code>
   * and its surrounding cells do <b>not</b> get any mine.
   *
   * The parameters <code>iRow</code> and <code>iColumn</code> point
   * the cell where the mouse was clicked first.
   *
   * @param iRow The row coordinate of the cell that must not be mined.
   * @param iColumn The column coordinate of the cell that must not be mined.
   */
  public void dispatchMines(int iRow, int iColumn) {
    // Rejection sampling: a draw is retried when it lands in the 3x3 block around the first click
    // or on a cell that is already mined. iInitialMines must not exceed the cells outside that
    // block, or the do-while never ends. On a 9x9 field with an interior first click, 72 is the
    // maximum.
    for (int i = 0; i < iInitialMines; ++i) {
      boolean bDispatched = false;
      do {
        // Retrieve random cell coordinates.
        int iRandomColumn = (int) (iColumns * Math.random()),
            iRandomRow = (int) (iRows * Math.random());
        MineFieldCell mfcRandomCell = getCell(iRandomRow, iRandomColumn);
        // A -1 coordinate from a point outside the table shrinks the excluded block to the row or
        // column 0 edge.
        if ((iColumn - 1 <= iRandomColumn && iRandomColumn <= iColumn + 1
                && iRow - 1 <= iRandomRow && iRandomRow <= iRow + 1)
                || mfcRandomCell.doesContainAMine()) {
          // Enter new loop.
          continue;
        } else {
          // Load mine.
          mfcRandomCell.settleAMine();
          // Leave loop.
          bDispatched = true;
        }
      } while (!bDispatched);
    }
  }

  /**
   * Allows user input again and marks the game as not started. If parameter
   * <code>initializing</code> equals <code>false</code>, all cells of the
   * mine field are reset as well.
   */
  public void reset(boolean initializing) {
    // During construction the cells were just created, so only a user reset clears them.
    if (!initializing) {
      for (int iCol = 0; iCol < getColumnCount(); iCol++) {
        for (int iRow = 0; iRow < getRowCount(); iRow++) {
          getCell(iRow, iCol).reset();
        }
      }
    }
    bGameAllowed = true;
    // The next handled mouse action places a new set of mines.
    bGameStarted = false;
  }

  /**
   * Sets the dimensions of the MineField to columns=
   * <code>iColumns</code>, rows= <code>iRows</code>.
   *
   * @param iColumns The number of columns in <code>MineField</code>.
   * @param iRows The number of rows in <code>MineField</code>.
   */
  public void setDimension(int iColumns, int iRows) {
    this.iColumns = iColumns;
    this.iRows = iRows;

    // The old cells are replaced, not cleared. Each new cell receives its own coordinate listener.
    mfcCells = new MineFieldCell[getRowCount()][getColumnCount()];
    // Initialize MineFieldCell objects
    for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
      for (int iRow = 0; iRow < getRowCount(); iRow++) {
        MineFieldCell mfcNewCell = new MineFieldCell();
        mfcCells[iRow][iColumn] = mfcNewCell;
        // A cell has no coordinates of its own, so the listener records them to map cell events
        // back to the table position.
        mfcNewCell.addListener(new MineFieldCellListenerWithCoordinates(iRow, iColumn));
      }
    }
    // Runs only after every cell exists, because neighbours on all sides are looked up. Each cell
    // gets registerAsSurrounder called with every neighbour that exists: 3 for a corner, 5 for an
    // edge and 8 for an interior cell.
    for (int iColumn = 0; iColumn < getColumnCount(); ++iColumn) {
      boolean
        bMostLeftCell = iColumn == 0,
        bMostRightCell = iColumn == getColumnCount() - 1;
      for (int iRow = 0; iRow < getRowCount(); ++iRow) {
        boolean
          bMostTopCell = iRow == 0,
          bMostBottomCell = iRow == getRowCount() - 1;
        MineFieldCell mfcCurrentCell = getCell(iRow, iColumn);
        if (!bMostLeftCell) {
          getCell(iRow, iColumn - 1).registerAsSurrounder(mfcCurrentCell);
          if (!bMostTopCell) {
            getCell(iRow - 1, iColumn - 1).registerAsSurrounder(mfcCurrentCell);
          }
          if (!bMostBottomCell) {
            getCell(iRow + 1, iColumn - 1).registerAsSurrounder(mfcCurrentCell);
          }
        }
        if (!bMostRightCell) {
          getCell(iRow, iColumn + 1).registerAsSurrounder(mfcCurrentCell);
          if (!bMostTopCell) {
            getCell(iRow - 1, iColumn + 1).registerAsSurrounder(mfcCurrentCell);
          }
          if (!bMostBottomCell) {
            getCell(iRow + 1, iColumn + 1).registerAsSurrounder(mfcCurrentCell);
          }
        }
        if (!bMostTopCell) {
          getCell(iRow - 1, iColumn).registerAsSurrounder(mfcCurrentCell);
        }
        if (!bMostBottomCell) {
          getCell(iRow + 1, iColumn).registerAsSurrounder(mfcCurrentCell);
        }
      }
    }
  }

  /**
   * Hides mines randomly throughout the minefield grid if this is not
   * done yet (i.e. when the game has <b>not</b> been started), and
   * notifies the listeners that the game starts.
   * The cell pointed by <code>dPoint</code> and its surrounding cells
   * do <b>not</b> get any mine.
   *
   * @param dPoint The point where the mouse was clicked first.
   */
  public void startGame(Point dPoint) {
    // Mines are placed once per game. reset and stopGame clear bGameStarted, so the next game
    // places them again.
    if (!bGameStarted) {
      dispatchMines(jtTable.rowAtPoint(dPoint), jtTable.columnAtPoint(dPoint));
      bGameStarted = true;
      fireGameStarts();
    }
  }

  /**
   * Game has now stopped, and no user input is allowed.
   * Actually, this is used whenever a user has stepped on
   * a mine. Stopping the game prevents the user from triggering
   * more mines and more excessive clicking.
   */
  public void stopGame() {
    // revealError is applied to every cell, not only to the one that was stepped on.
    bGameAllowed = false;
    bGameStarted = false;
    for (int iCol = 0; iCol < getColumnCount(); iCol++) {
      for (int iRow = 0; iRow < getRowCount(); iRow++) {
        getCell(iRow, iCol).revealError();
      }
    }
  }

  /**
   * Reveals the cells detailed by the parameters <code>dPoint</code>.
   *
   * @param dPoint The point pointing to the cell to reveal.
   */
  protected void reveal(Point dPoint) {
    int iColumn = jtTable.columnAtPoint(dPoint);
    int iRow = jtTable.rowAtPoint(dPoint);
    // [x-coordinate or y-coordinate is -1 if dPoint is
    // outside the the bounds of the mine field JTable
    // component].
    if (0 <= iColumn && 0 <= iRow) {
      getCell(iRow, iColumn).reveal();
    }
  }

  /**
   * Reveals the surrounders of the cell detailed
   * by the parameters <code>dPoint</code>.
   *
   * @param dPoint The point pointing to the cell whose surrounders
   * to reveal.
   */
  protected void revealSurrounders(Point dPoint) {
    int iColumn = jtTable.columnAtPoint(dPoint);
    int iRow = jtTable.rowAtPoint(dPoint);
    // [x-coordinate or y-coordinate is -1 if dPoint is
    // outside the the bounds of the mine field JTable
    // component].
    if (0 <= iColumn && 0 <= iRow) {
      getCell(iRow, iColumn).revealSurrounders();
    }
  }

  /**
   * Adds a flag to the cell detailed by the parameters <code>dPoint</code>
   * or removes it if it has one.
   *
   * @param dPoint The point pointing to the cell to which to
   * add/remove a flag.
   */
  protected void toggleFlag(Point dPoint) {
    int iColumn = jtTable.columnAtPoint(dPoint);
    int iRow = jtTable.rowAtPoint(dPoint);
    // [x-coordinate or y-coordinate is -1 if dPoint is
    // outside the the bounds of the mine field JTable
    // component].
    if (0 <= iColumn && 0 <= iRow) {
      getCell(iRow, iColumn).toggleFlag();
    }
  }

  // Friends.

  /**
   * Adds the MineFieldListener <code>mlListener</code>.
   *
   * @param mlListener The listener to add.
   *
   * @see minesweeper.event.MineFieldListener
   * @see minesweeper.event.MineFieldEvent
   */
  public void addListener(MineFieldListener mlListener) {
    // listenerList is the EventListenerList that JComponent provides, shared with any other
    // listener types.
    listenerList.add(MineFieldListener.class, mlListener);
  }

  /**
   * Removes the MineFieldListener <code>mlListener</code>.
   *
   * @param mlListener The listener to remove.
   *
   * @see minesweeper.event.MineFieldListener
   * @see minesweeper.event.MineFieldEvent
   */
  public void removeListener(MineFieldListener mlListener) {
    listenerList.remove(MineFieldListener.class, mlListener);
  }

  // Event generation.

  /**
   * See <code>MineFieldListener</code>.
   */
  protected void fireFlagAdded() {
    // Guaranteed to return a non-null array
    Object[] obListeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int iIndex = obListeners.length - 2; iIndex >= 0; iIndex -= 2) {
      // The array holds (class, listener) pairs, which is why the index steps by 2 and the
      // listener sits at iIndex+1.
      if (obListeners[iIndex] == MineFieldListener.class) {
        if (mfeEvent == null) {
          mfeEvent = new MineFieldEvent(this);
        }
        ((MineFieldListener)obListeners[iIndex+1]).flagAdded(mfeEvent);
      }
    }
  }

  /**
   * See <code>MineFieldListener</code>.
   */
  protected void fireFlagRemoved() {
    // Guaranteed to return a non-null array
    Object[] obListeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int iIndex = obListeners.length - 2; iIndex >= 0; iIndex -= 2) {
      if (obListeners[iIndex] == MineFieldListener.class) {
        if (mfeEvent == null) {
          mfeEvent = new MineFieldEvent(this);
        }
        ((MineFieldListener)obListeners[iIndex+1]).flagRemoved(mfeEvent);
      }
    }
  }

  /**
   * See <code>MineFieldListener</code>.
   */
  protected void fireGameStarts() {
    // Guaranteed to return a non-null array
    Object[] obListeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int iIndex = obListeners.length - 2; iIndex >= 0; iIndex -= 2) {
      if (obListeners[iIndex] == MineFieldListener.class) {
        if (mfeEvent == null) {
          mfeEvent = new MineFieldEvent(this);
        }
        ((MineFieldListener)obListeners[iIndex+1]).gameStarts(mfeEvent);
      }
    }
  }

  /**
   * See <code>MineFieldListener</code>.
   */
  protected void fireSteppedOnAMine() {
    // Guaranteed to return a non-null array
    Object[] obListeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int iIndex = obListeners.length - 2; iIndex >= 0; iIndex -= 2) {
      if (obListeners[iIndex] == MineFieldListener.class) {
        if (mfeEvent == null) {
          mfeEvent = new MineFieldEvent(this);
        }
        ((MineFieldListener)obListeners[iIndex+1]).steppedOnAMine(mfeEvent);
      }
    }
  }

  // Inner classes.

  private class MineFieldCellListenerWithCoordinates implements MineFieldCellListener {

    // Fields.

    private int
      iColumn, // Not yet initialized.
      iRow; // Not yet initialized.

    // Constructors.

    public MineFieldCellListenerWithCoordinates(int iRow, int iColumn) {
      this.iRow = iRow;
      this.iColumn = iColumn;
    }

    // Methods.

    /**
     * Makes the <code>JTable</code> refresh the <code>MineFieldCell</code> object
     * specified by the <code>iRow</code> (see constructor) and
     * the <code>iColumn</code> (see constructor) attributes.
     */
    public void displayChanged(MineFieldCellEvent mfce) {
      // Repaints only this one table cell, not the whole table.
      tmTableModel.fireTableCellUpdated(iRow, iColumn);
    }

    /**
     * Fires the same event towards the listeners of the
     * MineField object.
     */
    public void flagAdded(MineFieldCellEvent mfce) {
      // Every cell forwards this to the field's listeners, so one MineFieldEvent covers the whole
      // field.
      fireFlagAdded();
    }

    /**
     * Fires the same event towards the listeners of the
     * MineField object.
     */
    public void flagRemoved(MineFieldCellEvent mfce) {
      fireFlagRemoved();
    }

    /**
     * Fires the same event towards the listeners of the
     * MineField object.
     */
    public void steppedOnAMine(MineFieldCellEvent mfce) {
      fireSteppedOnAMine();
    }
  }
}
