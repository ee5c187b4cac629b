package minesweeper;

/**
 * Runnable class of the program.  Actually just contains an entry point to
 * start the program.
 */
public class Minesweeper
{

/**
 * Entry point of the program.  Sets up all stuff and passes control to our
 * default frame to be opened.

 * <p>Note:  uses {@link java.lang.System#exit} to terminate the program if an
 * assertion fails.
 */
public static void main(String[] args)
{
  // An AssertionException thrown while building the frame prints its stack trace and ends the
  // process with a nonzero exit status.
  try {
    MainFrame mfApp = new MainFrame( 30, 16, 99 );
    mfApp.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
  } catch ( AssertionException e ) {
    System.err.println("\n\n!!!!!  assertion failed !!!!!\n");
    e.printStackTrace();
    System.exit(69);
  }
}

}
