package minesweeper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import minesweeper.event.MineFieldEvent;
import minesweeper.event.MineFieldListener;

/**
 * This class represents the client class
 * of the demonstration. The <code>MainFame</code> object
 * contains a <code>MineField</code> object, with some help labels and a
 * button that is used for displaying the state of the game and resets
 * the <code>MainFrame</code>.
 *
 * @see minesweeper.MineField
 */
public class MainFrame extends JFrame {

  // Constants.

  private static final Color
    CANVASBACKGROUNDCOLOR = Color.gray;
  /**
   * ImageIcon(String) takes a file name, so these paths resolve against the working directory, not
   * the classpath.
   */
  private static final ImageIcon
    HAPPYSMILEY = new ImageIcon("minesweeper/images/HappySmiley.gif"),
    SADSMILEY = new ImageIcon("minesweeper/images/SadSmiley.gif"),
    WONDERINGSMILEY = new ImageIcon("minesweeper/images/WonderingSmiley.gif");

  // Fields.

  private final JTextField
    tfMineCount = new JTextField(5),
    tfTimer = new JTextField(5);
  private final JButton
    btnReset = new JButton(HAPPYSMILEY) {
      // Keeps the reset button out of focus traversal, so keyboard focus does not settle on it.
      public boolean isFocusTraversable() {
        return false;
      }
    };
  private MineField // Not yet initialized.
    mfMineField;
  private int
    iInitialMines, // Not yet initialized.
    iRemainingMines; // Not yet initialized.
  private boolean
    bGameAllowed = true;
  private final Timer
    tTimer = new Timer(1000, // Repeat every second.
       new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
           // Whole seconds elapsed since gameStarts. For example, a start of 1000 and a current
           // time of 1007 displays "7".
           long lCurrentTime = (new Date().getTime()) / 1000;
           tfTimer.setText(Long.toString(lCurrentTime - lStartTime));
         }
       });
  /**
   * Set when the game starts and set back to 0 by gameOver and reset.
   */
  private long
    lStartTime = 0; // Means: Not started yet.

  // Constructors.

  /**
   * Constructs a <code>MainFrame</code> object with the specified
   * number of rows and columns in the mine field and the specified
   * number of mines hidden in the mine field.
   *
   * @param iColumns The number of columns in the mine field.
   * @param iRows    The number of rows in the mine field.
   * @param iMines   The number of mines hidden in the mine field.
   */
  public MainFrame(int iColumns, int iRows, int iMines) {

    // Call super constructor.

    super("Minesweeper");
    // Set up stage.
    iInitialMines = iMines;

    // Set up info panel.

    Container ccPane = getContentPane();

    // The counter is display-only. Disabling it blocks typing, and the disabled text colour below
    // keeps it readable in red.
    tfMineCount.setHorizontalAlignment(JTextField.CENTER);
    tfMineCount.setEnabled(false);
    tfMineCount.setDisabledTextColor(Color.red);

    tfTimer.setHorizontalAlignment(JTextField.CENTER);
    tfTimer.setEnabled(false);
    tfTimer.setDisabledTextColor(Color.red);

    mfMineField = new MineField(iColumns, iRows, iMines);
    mfMineField.addListener(new MineFieldListener() {
                              public void flagAdded(MineFieldEvent me) {
                                // There is no lower bound. Placing 12 flags with 10 mines shows
                                // -2.
                                --iRemainingMines;
                                refreshMineCountField();
                              }

                              public void flagRemoved(MineFieldEvent me) {
                                ++iRemainingMines;
                                refreshMineCountField();
                              }

                              public void gameStarts(MineFieldEvent me) {
                                // MineField fires gameStarts once per game, on the first handled
                                // mouse action, so the clock starts at that action.
                                lStartTime = (new Date().getTime()) / 1000;
                                tTimer.start();
                              }

                              public void steppedOnAMine(MineFieldEvent me) {
                                gameOver();
                              }
                            });

    btnReset.addActionListener(new ActionListener() {
                                 public void actionPerformed(ActionEvent ae) {
                                   reset(false);
                                 }
                               });

    final JPanel pInfo = new JPanel(new GridBagLayout());
    GridBagConstraints eConstraints = new GridBagConstraints();
    pInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

    // RELATIVE puts each of the three components right after the previous one in one row.
    eConstraints.gridy = GridBagConstraints.RELATIVE;
    eConstraints.gridx = GridBagConstraints.RELATIVE;
    eConstraints.gridwidth = 1;
    eConstraints.gridheight = GridBagConstraints.REMAINDER;
    eConstraints.weighty = 1;
    eConstraints.weightx = 1;
    eConstraints.anchor = GridBagConstraints.WEST;
    eConstraints.fill = GridBagConstraints.NONE;
    eConstraints.insets = new Insets(5, 5, 5, 5);
    // GridBagLayout stores a copy of the constraints at each add, so eConstraints can be changed
    // and reused for the next component.
    pInfo.add(tfMineCount, eConstraints);

    eConstraints.anchor = GridBagConstraints.CENTER;
    pInfo.add(btnReset, eConstraints);

    eConstraints.anchor = GridBagConstraints.EAST;
    pInfo.add(tfTimer, eConstraints);

    // Set up mine field panel.

    JPanel pField = new JPanel(new GridBagLayout());

    pField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    // gridwidth 1, gridheight REMAINDER and the weights of 1 carry over from the info panel setup.
    eConstraints.gridy = 0;
    eConstraints.gridx = 0;
    eConstraints.anchor = GridBagConstraints.CENTER;
    eConstraints.fill = GridBagConstraints.NONE;
    eConstraints.insets = new Insets(2, 2, 2, 2);
    eConstraints.ipady = 0;
    eConstraints.ipadx = 0;
    pField.add(mfMineField, eConstraints);

    // Set up main panel.

    JPanel pContent = new JPanel(new GridBagLayout());

    pContent.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    eConstraints.gridy = 0;
    eConstraints.gridx = 0;
    // Set back to 1 because the info panel setup left gridheight at REMAINDER.
    eConstraints.gridheight = 1;
    eConstraints.gridwidth = 1;
    eConstraints.anchor = GridBagConstraints.CENTER;
    // BOTH stretches the info bar and the field panel to the full width of the frame.
    eConstraints.fill = GridBagConstraints.BOTH;
    eConstraints.insets = new Insets(5, 5, 5, 5);
    pContent.add(pInfo, eConstraints);

    eConstraints.gridy = 1;
    pContent.add(pField, eConstraints);

    ccPane.add(pContent);

    // Set up frame.

    addKeyListener(new KeyAdapter() {

                     public void keyPressed(KeyEvent e) {
                       // F2 does the same as the reset button.
                       if (e.getKeyCode() == KeyEvent.VK_F2) {
                         reset(false);
                       }
                     }
                   });
    // Key events go to the focus owner, which is the mine field after a reset, so it hears F2 too.
    mfMineField.addKeyListener(getKeyListeners()[0]);

    // Initialize states.

    reset(true);

    // Show frame.  END.

    pack();
    // pack() must run first so getSize() returns the real frame size. Centering on a 1280-wide
    // screen with a 300-wide frame gives x = 490.
    Dimension fDimension = getSize(),
                 sDimension = Toolkit
                              .getDefaultToolkit().getScreenSize();
    setResizable(false);
    setLocation((sDimension.width - fDimension.width) / 2,
                (sDimension.height - fDimension.height) / 2);
    setVisible(true);
  }

  // Methods.

  /**
   * The game is over, so we disallow user input. I.e. user clicks
   * have no effect on the stage.
   */
  protected void gameOver() {
    // Disallow user input from now on.
    bGameAllowed = false;
    // Stop the timer.
    tTimer.stop();
    // Marks the clock as not started.
    lStartTime = 0;
    // Disallow user input to the mine field.
    mfMineField.stopGame();
    // Show the user that the game has stopped.
    btnReset.setIcon(SADSMILEY);
  }

  /**
   * Resets the mine counter and the timer display. If parameter
   * <code>initializing</code> equals <code>false</code>, the mine field
   * cells are reset as well and the happy smiley is shown again.
   */
  protected void reset(boolean initializing) {
    // Reset fields.
    iRemainingMines = iInitialMines;
    // The counter goes back to the full mine count because a reset leaves no flags counted.
    refreshMineCountField();
    tfTimer.setText("0");
    // The clock waits for the new game's first click.
    tTimer.stop();
    lStartTime = 0;
    // Reset mine field cells.
    if (!initializing) {
      // Cells are cleared only on a user reset. During construction MineField has just built fresh
      // cells.
      mfMineField.reset(initializing);
      mfMineField.repaint();
      btnReset.setIcon(HAPPYSMILEY);
    }
    // Put focus to mine field.
    mfMineField.requestFocusInWindow();
    // Enable user clicks to cells.
    bGameAllowed = true;
  }

  /**
   * The number of remaining mines is displayed. Its value is the initial
   * number of mines minus the number of flags currently displayed on the
   * mine field <code>JTable</code> component.
   */
  protected void refreshMineCountField() {
    // Shows flags placed against the initial mine count, so the value can be negative.
    tfMineCount.setText(Integer.toString(iRemainingMines));
  }
}
