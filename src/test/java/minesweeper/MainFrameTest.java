/*
 * Plays a full 16 by 30 game with 99 mines on the event dispatch thread: synthetic mouse events go
 * to the field's table, and the test then reads cell state, the mine counter, the timer text and
 * the reset button's icon. Each test gets a fresh frame from openFrame, and closeFrame disposes of
 * it. The component fields are found once by walking the component tree depth first. Tests that
 * check the clock split their work into two onEdt blocks with a sleep between them, so the timer
 * can fire while the test thread waits.
 */
package minesweeper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Plays a <code>MainFrame</code> built as <code>Minesweeper.main</code> builds it, with mouse
 * events dispatched to its field's table as the platform sends them.
 */
class MainFrameTest {

  /**
   * The start cell lies in the middle, so its whole 3 by 3 block fits inside the grid, and the
   * first-click tests depend on that.
   */
  private static final int
    ROWS = 16,
    COLUMNS = 30,
    MINES = 99,
    START_ROW = 8,
    START_COLUMN = 15;

  /**
   * These are set in openFrame before every test and point into that test's frame only.
   */
  private MainFrame mfFrame;
  private MineField mfMineField;
  private JTable jtTable;
  private JTextField tfMineCount, tfTimer;
  private JButton btnReset;

  @BeforeEach
  void openFrame() throws Exception {
    onEdt(() -> {
      mfFrame = new MainFrame(COLUMNS, ROWS, MINES);
      mfMineField = find(mfFrame, MineField.class).get(0);
      jtTable = find(mfMineField, JTable.class).get(0);
      List<JTextField> lstFields = find(mfFrame, JTextField.class);
      // This relies on the mine counter coming before the timer in depth-first component order;
      // the start test checks "99" and "0" against that order.
      tfMineCount = lstFields.get(0);
      tfTimer = lstFields.get(1);
      // The info panel comes before the field, so its button is found before any cell's.
      btnReset = find(mfFrame, JButton.class).get(0);
    });
  }

  @AfterEach
  void closeFrame() throws Exception {
    // Disposing releases the window, so frames do not pile up across tests.
    onEdt(() -> mfFrame.dispose());
  }

  @Test
  void startShowsCoveredFieldFullCounterAndHappyFace() throws Exception {
    onEdt(() -> {
      assertEquals(COLUMNS, jtTable.getColumnCount());
      assertEquals(ROWS, jtTable.getRowCount());
      for (int iRow = 0; iRow < ROWS; iRow++) {
        for (int iColumn = 0; iColumn < COLUMNS; iColumn++) {
          assertFalse(cell(iRow, iColumn).isRevealed());
        }
      }
      assertEquals("99", tfMineCount.getText());
      assertEquals("0", tfTimer.getText());
      assertIcon("HappySmiley.gif", btnReset.getIcon());
    });
  }

  @Test
  void firstClickPlacesMinesAwayAndOpensTheEmptyArea() throws Exception {
    onEdt(() -> {
      leftClick(START_ROW, START_COLUMN);
      int iMines = 0;
      for (int iRow = 0; iRow < ROWS; iRow++) {
        for (int iColumn = 0; iColumn < COLUMNS; iColumn++) {
          if (cell(iRow, iColumn).doesContainAMine()) {
            ++iMines;
            // No mine may lie in the 3 by 3 block around the first click.
            assertFalse(Math.abs(iRow - START_ROW) <= 1 && Math.abs(iColumn - START_COLUMN) <= 1);
          }
        }
      }
      assertEquals(MINES, iMines);
      // The open area: the clicked cell, and every neighbour of an opened cell without mines
      // around, so it stops at numbered cells.
      Set<Integer> setExpected = new HashSet<>();
      // The test rebuilds the expected open area breadth first. Each cell is keyed as
      // row*COLUMNS+column, so (8,15) becomes 8*30+15=255. The add call returns false for a cell
      // already seen, which expands each cell only once.
      LinkedList<int[]> lstQueue = new LinkedList<>();
      lstQueue.add(new int[] {START_ROW, START_COLUMN});
      while (!lstQueue.isEmpty()) {
        int[] iCell = lstQueue.removeFirst();
        if (setExpected.add(iCell[0] * COLUMNS + iCell[1])
              && cell(iCell[0], iCell[1]).getSurroundingMineCount() == 0) {
          lstQueue.addAll(neighbours(iCell[0], iCell[1]));
        }
      }
      for (int iRow = 0; iRow < ROWS; iRow++) {
        for (int iColumn = 0; iColumn < COLUMNS; iColumn++) {
          assertEquals(setExpected.contains(iRow * COLUMNS + iColumn),
                       cell(iRow, iColumn).isRevealed());
        }
      }
    });
    // Sleeping more than a second off the event thread lets the game's timer run, so the display
    // must have moved past "0".
    Thread.sleep(1300);
    onEdt(() -> assertNotEquals("0", tfTimer.getText()));
  }

  @Test
  void rightPressTogglesFlagOnCoveredCellsOnly() throws Exception {
    onEdt(() -> {
      leftClick(START_ROW, START_COLUMN);
      // The first click leaves at least one covered cell without a mine, so this search succeeds
      // here.
      int[] iCovered = covered(false);
      rightClick(iCovered[0], iCovered[1]);
      assertTrue(cell(iCovered[0], iCovered[1]).isFlagged());
      // Flagging lowers the counter from 99 to 98, and unflagging restores it.
      assertEquals("98", tfMineCount.getText());
      rightClick(iCovered[0], iCovered[1]);
      assertFalse(cell(iCovered[0], iCovered[1]).isFlagged());
      assertEquals("99", tfMineCount.getText());

      rightClick(iCovered[0], iCovered[1]);
      leftClick(iCovered[0], iCovered[1]);
      // A left click on a flagged cell must not reveal it.
      assertFalse(cell(iCovered[0], iCovered[1]).isRevealed());
      rightClick(START_ROW, START_COLUMN);
      assertFalse(cell(START_ROW, START_COLUMN).isFlagged());
      // A right press on a revealed cell adds no flag, so the counter keeps the 98 from the flag
      // set just before.
      assertEquals("98", tfMineCount.getText());
    });
  }

  @Test
  void steppingOnAMineEndsTheGame() throws Exception {
    // One-element arrays carry values out of the lambdas, since captured locals must be
    // effectively final.
    int[][] iCells = new int[2][];
    String[] strTime = new String[1];
    onEdt(() -> {
      leftClick(START_ROW, START_COLUMN);
      iCells[0] = covered(false);
      rightClick(iCells[0][0], iCells[0][1]);
      // This search skips flagged cells, so it finds a mine other than the flagged safe cell.
      iCells[1] = covered(true);
      leftClick(iCells[1][0], iCells[1][1]);
      assertIcon("SadSmiley.gif", btnReset.getIcon());
      // After a loss, the wrongly flagged safe cell shows the error icon.
      assertIcon("Error.gif",
                 ((JLabel) cell(iCells[0][0], iCells[0][1]).getComponent()).getIcon());
      strTime[0] = tfTimer.getText();
    });
    Thread.sleep(1300);
    onEdt(() -> {
      // The timer has stopped: the text is unchanged after the sleep.
      assertEquals(strTime[0], tfTimer.getText());
      int[] iCovered = covered(false);
      leftClick(iCovered[0], iCovered[1]);
      rightClick(iCovered[0], iCovered[1]);
      assertFalse(cell(iCovered[0], iCovered[1]).isRevealed());
      assertFalse(cell(iCovered[0], iCovered[1]).isFlagged());
      // After the loss, clicks on covered cells change nothing, and the counter still counts the
      // one wrong flag.
      assertEquals("98", tfMineCount.getText());
    });
  }

  @Test
  void f2AndSmileyStartANewGameWithTheClockAtZero() throws Exception {
    // F2 is sent straight to the frame's first key listener; the second way clicks the smiley
    // button.
    Runnable[] rnResets = {
      () -> mfFrame.getKeyListeners()[0].keyPressed(
          new KeyEvent(mfFrame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                       KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED)),
      () -> btnReset.doClick()
    };
    for (Runnable rnReset : rnResets) {
      onEdt(() -> {
        leftClick(START_ROW, START_COLUMN);
        int[] iCovered = covered(false);
        rightClick(iCovered[0], iCovered[1]);
        rnReset.run();
      });
      Thread.sleep(1300);
      onEdt(() -> {
        for (int iRow = 0; iRow < ROWS; iRow++) {
          for (int iColumn = 0; iColumn < COLUMNS; iColumn++) {
            assertFalse(cell(iRow, iColumn).isRevealed());
            assertFalse(cell(iRow, iColumn).isFlagged());
          }
        }
        assertEquals("99", tfMineCount.getText());
        assertIcon("HappySmiley.gif", btnReset.getIcon());
        // The sleep comes before this check, so a clock left running would show more than "0".
        assertEquals("0", tfTimer.getText());
      });
    }
  }

  @ParameterizedTest
  @ValueSource(ints = {MouseEvent.BUTTON1, MouseEvent.BUTTON3})
  void bothButtonsOnANumberOpenItsNeighboursWhenItsFlagsMatch(int iFirstUp) throws Exception {
    onEdt(() -> {
      // A revealed number with a covered neighbour that holds no mine; a new game where there is
      // none.
      int[] iNumber = null;
      // The loop resets and replays until some revealed number has a covered neighbour without a
      // mine.
      while (iNumber == null) {
        btnReset.doClick();
        leftClick(START_ROW, START_COLUMN);
        for (int iRow = 0; iRow < ROWS && iNumber == null; iRow++) {
          for (int iColumn = 0; iColumn < COLUMNS && iNumber == null; iColumn++) {
            if (cell(iRow, iColumn).isRevealed() && cell(iRow, iColumn).getSurroundingMineCount() > 0) {
              for (int[] iNeighbour : neighbours(iRow, iColumn)) {
                MineFieldCell mfcCell = cell(iNeighbour[0], iNeighbour[1]);
                if (!mfcCell.isRevealed() && !mfcCell.doesContainAMine()) {
                  iNumber = new int[] {iRow, iColumn};
                }
              }
            }
          }
        }
      }
      List<int[]> lstMines = new ArrayList<>(), lstSafe = new ArrayList<>();
      for (int[] iNeighbour : neighbours(iNumber[0], iNumber[1])) {
        MineFieldCell mfcCell = cell(iNeighbour[0], iNeighbour[1]);
        if (mfcCell.doesContainAMine()) {
          lstMines.add(iNeighbour);
        } else if (!mfcCell.isRevealed()) {
          lstSafe.add(iNeighbour);
        }
      }
      // One flag short of the number: nothing opens.
      for (int[] iMine : lstMines.subList(1, lstMines.size())) {
        rightClick(iMine[0], iMine[1]);
      }
      bothButtons(iNumber[0], iNumber[1], iFirstUp);
      for (int[] iSafe : lstSafe) {
        assertFalse(cell(iSafe[0], iSafe[1]).isRevealed());
      }
      // Flagging the remaining mine makes the flag count equal the number, so the chord now opens
      // the covered safe neighbours.
      rightClick(lstMines.get(0)[0], lstMines.get(0)[1]);
      bothButtons(iNumber[0], iNumber[1], iFirstUp);
      for (int[] iSafe : lstSafe) {
        assertTrue(cell(iSafe[0], iSafe[1]).isRevealed());
      }
      // The face stays happy, so no mine was opened by the chord.
      assertIcon("HappySmiley.gif", btnReset.getIcon());
    });
  }

  // Helpers.

  private MineFieldCell cell(int iRow, int iColumn) {
    return mfMineField.getCell(iRow, iColumn);
  }

  /**
   * The first covered, unflagged cell that holds a mine or, with <code>false</code>, none.
   */
  private int[] covered(boolean bMine) {
    // The scan runs row by row, so the result is the top-left match. It fails the test when no
    // match exists.
    for (int iRow = 0; iRow < ROWS; iRow++) {
      for (int iColumn = 0; iColumn < COLUMNS; iColumn++) {
        MineFieldCell mfcCell = cell(iRow, iColumn);
        if (!mfcCell.isRevealed() && !mfcCell.isFlagged() && mfcCell.doesContainAMine() == bMine) {
          return new int[] {iRow, iColumn};
        }
      }
    }
    throw new AssertionError("no such covered cell");
  }

  private static List<int[]> neighbours(int iRow, int iColumn) {
    List<int[]> lstNeighbours = new ArrayList<>();
    // The bounds clamp to the grid, so a corner gives 3 neighbours, an edge 5 and an inner cell 8;
    // (0,0) gives (0,1), (1,0) and (1,1).
    for (int iR = Math.max(0, iRow - 1); iR <= Math.min(ROWS - 1, iRow + 1); iR++) {
      for (int iC = Math.max(0, iColumn - 1); iC <= Math.min(COLUMNS - 1, iColumn + 1); iC++) {
        if (iR != iRow || iC != iColumn) {
          lstNeighbours.add(new int[] {iR, iC});
        }
      }
    }
    return lstNeighbours;
  }

  private void leftClick(int iRow, int iColumn) {
    // The press carries the button's down mask, while the release and click carry none, because by
    // then no button is down.
    mouse(MouseEvent.MOUSE_PRESSED, iRow, iColumn, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
    mouse(MouseEvent.MOUSE_RELEASED, iRow, iColumn, MouseEvent.BUTTON1, 0);
    mouse(MouseEvent.MOUSE_CLICKED, iRow, iColumn, MouseEvent.BUTTON1, 0);
  }

  private void rightClick(int iRow, int iColumn) {
    // A right click sends no MOUSE_CLICKED, so flagging has to happen on press or release.
    mouse(MouseEvent.MOUSE_PRESSED, iRow, iColumn, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
    mouse(MouseEvent.MOUSE_RELEASED, iRow, iColumn, MouseEvent.BUTTON3, 0);
  }

  /**
   * Lets go of <code>iFirstUp</code> while the other button is still held.
   */
  private void bothButtons(int iRow, int iColumn, int iFirstUp) {
    // Only a release is sent. Its modifiers name the other button as still down: releasing BUTTON1
    // reports BUTTON3_DOWN_MASK, and the reverse.
    int iHeld = iFirstUp == MouseEvent.BUTTON1 ? InputEvent.BUTTON3_DOWN_MASK
                                               : InputEvent.BUTTON1_DOWN_MASK;
    mouse(MouseEvent.MOUSE_RELEASED, iRow, iColumn, iFirstUp, iHeld);
  }

  private void mouse(int iId, int iRow, int iColumn, int iButton, int iModifiersEx) {
    // Passing false leaves out the intercell spacing, so the centre point falls inside the cell's
    // own area.
    Rectangle rCell = jtTable.getCellRect(iRow, iColumn, false);
    // dispatchEvent runs the table's listeners at once on the calling thread, so the caller may
    // check the results on the next line. The event has a click count of 1 and no popup trigger.
    jtTable.dispatchEvent(new MouseEvent(jtTable, iId, System.currentTimeMillis(), iModifiersEx,
                                         rCell.x + rCell.width / 2, rCell.y + rCell.height / 2,
                                         1, false, iButton));
  }

  /**
   * <code>ImageIcon(String)</code> keeps the file name as its description.
   */
  private static void assertIcon(String strFile, Object obIcon) {
    // A null icon or one that is not an ImageIcon fails with an exception instead of an assertion
    // message; the message shown is the icon's string form.
    assertTrue(((ImageIcon) obIcon).getDescription().endsWith(strFile), String.valueOf(obIcon));
  }

  private static <T> List<T> find(Container cContainer, Class<T> cType) {
    List<T> lstFound = new ArrayList<>();
    // The search is pre-order: a match comes before its own descendants, and earlier siblings come
    // before later ones.
    for (Component cChild : cContainer.getComponents()) {
      if (cType.isInstance(cChild)) {
        lstFound.add(cType.cast(cChild));
      }
      // Every Swing component is a Container, so the walk goes into every child.
      if (cChild instanceof Container) {
        lstFound.addAll(find((Container) cChild, cType));
      }
    }
    return lstFound;
  }

  private static void onEdt(Runnable rnTask) throws Exception {
    try {
      // invokeAndWait blocks until the task ends. A failure inside it comes back wrapped, and the
      // cause is unwrapped so that the assertion error fails the test directly.
      SwingUtilities.invokeAndWait(rnTask);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error) {
        throw (Error) e.getCause();
      }
      throw (Exception) e.getCause();
    }
  }
}
