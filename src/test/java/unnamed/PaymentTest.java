/*
 * Checks that cancelling or failing the SMS payment leaves stage 0 locked, and that every billing
 * answer but paid is refused. The payment forms are driven through their soft buttons. waitForForm
 * steps frames until the wanted form is both shown and listening, so no soft button is pressed
 * before the form can take it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.garrevel.billing.SmsBilling;
import com.garrevel.main.GameMIDlet;

public class PaymentTest {
    /**
     * Substrings matched against the text of the first item of the asking, success and failure
     * forms.
     */
    static final String ASK = "\u652f\u4ed8\u8fc7\u7a0b", PAID = "\u652f\u4ed8\u6210\u529f", FAILED = "\u53d1\u9001\u5931\u8d25";

    /** Waits for the payment form to show a text holding the given part, and to listen for its commands. */
    static void waitForForm(String part) {
        for (int i = 0; i < 300; i++) {
            Displayable d = Game.display().getDisplay().getCurrent();
            // A form only counts once its listener field is set, read as declared on Displayable,
            // so the command pressed next can reach it.
            if (d instanceof Form && ((Form) d).size() > 0
                    && ((StringItem) ((Form) d).get(0)).getText().indexOf(part) >= 0
                    && Game.get(Displayable.class, d, "listener") != null) {
                return;
            }
            Game.frames(1);
        }
        throw new AssertionError("no payment form with " + part);
    }

    @Test
    public void cancelAndRefusalKeepTheStagesLocked() {
        StageMapScreen map = StageMapTest.openMap(0, 0, 1);
        StageMapTest.toStagePanel(map);
        Game.key(Game.FIRE);
        waitForForm(ASK);
        Game.softButton("SOFT1");
        BattleTest.until(map, "state", 0);
        assertFalse(PayStore.isStageUnlocked((byte) 0));
        assertSame("cancel returns to the map", GameMIDlet.gc, Game.display().getDisplay().getCurrent());

        StageMapTest.toStagePanel(map);
        Game.key(Game.FIRE);
        waitForForm(ASK);
        Game.softButton("SOFT2");
        waitForForm(FAILED);
        Game.softButton("SOFT2");
        BattleTest.until(map, "state", 0);
        assertFalse("the stand-in's refusal leaves the stages locked", PayStore.isStageUnlocked((byte) 0));
        assertSame(map, Game.scene());
    }

    @Test
    public void everyAnswerButPaidIsRefused() throws InterruptedException {
        StageMapTest.openMap(0, 0, 0);
        byte[] answers = {1, 3, -1};
        for (int i = 0; i < answers.length; i++) {
            SmsBilling.answer = answers[i];
            // Starts true, so a payment thread that has not finished by the join still fails the
            // check. runPayment waits on the forms, so it runs on its own thread while this one
            // presses the buttons.
            final boolean[] paid = {true};
            Thread game = new Thread() {
                public void run() {
                    paid[0] = PayStore.runPayment((byte) 0);
                }
            };
            game.start();
            waitForForm(ASK);
            Game.softButton("SOFT2");
            waitForForm(FAILED);
            Game.softButton("SOFT2");
            game.join(10000);
            assertFalse("answer " + answers[i], paid[0]);
            assertFalse(PayStore.isStageUnlocked((byte) 0));
        }
    }
}
