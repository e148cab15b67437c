package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Waits for the player's answer on the payment form: pending clears on any command, choice holds its type.
 */
final class PaymentListener implements CommandListener
{

    Command okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
    Command cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 1);
    volatile boolean pending = true;
    int choice;

    public final void commandAction(Command command, Displayable displayable)
    {
        choice = command.getCommandType();
        pending = false;
    }
}
