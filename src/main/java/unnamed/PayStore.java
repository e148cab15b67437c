/*
 * Runs in-game purchases paid in steps of 2 and keeps each item's paid amount in the record store
 * "seawarphx", loaded by the static block before first use. runPayment calls payItem until the
 * price is met or a step fails. payItem shows a priced form, waits for the user, passes the item's
 * code to ResourceConfig.encode and credits 2 on a zero result, saving at once. Items marked in
 * stageOpen keep their count, while the others have the price taken back off after a purchase, so
 * each use pays again.
 */
package unnamed;

import com.garrevel.main.GameMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PayStore
{

    // Pay code sent for each item
    private static byte[] payCodes = {15, 13, 13, 13, 16};
    // Amount paid so far for each item, kept in the record store
    private static byte[] paidCounts = new byte[5];
    // Items that stay bought once paid; the others are used up on each use
    private static boolean[] stageOpen = {true, false, false, false, false};
    // Price of each item in yuan (2 yuan per message): activation, gold, gold, gold, revive
    private static final int[] priceTable = {4, 2, 2, 2, 2};

    /**
     * Record 1 replaces the zeroed array when the store has any record; otherwise the zeroed array
     * is added as the first record, which RMS numbers 1, so saveProgress can overwrite it later.
     * On a store error the counts stay zero for this run.
     */
    static
    {
        try
        {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("seawarphx", true)).getNumRecords() > 0)
                paidCounts = store.getRecord(1);
            else
                store.addRecord(paidCounts, 0, paidCounts.length);
            store.closeRecordStore();
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites record 1 with the whole counts array; errors are only printed, so the in-memory
     * counts can run ahead of the store.
     */
    private static final void saveProgress()
    {
        try
        {
            RecordStore store;
            (store = RecordStore.openRecordStore("seawarphx", true)).setRecord(1, paidCounts, 0, paidCounts.length);
            store.closeRecordStore();
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of the last payItem call, or false if the loop never ran. For item 0
     * (price 4, count 0), two accepted steps raise the count to 2 then 4; if the second fails, the
     * saved 2 stays and a later call needs one step.
     */
    public static final boolean runPayment(byte item)
    {
        boolean paid = false;

        // Keep asking for payment until enough has been paid or a payment fails
        while (paidCounts[item] < priceTable[item] && (paid = payItem(item)))
        {
            ;
        }

        // For item 1 (price 2), one success brings the count to 2 and this takes it back to 0, so
        // the next use pays again.
        if (paid && !stageOpen[item])
        {
            paidCounts[item] -= priceTable[item];
            saveProgress();
        }

        GameMIDlet.display.setCurrent(GameMIDlet.gc);
        GameMIDlet.gc.setFullScreenMode(true);
        System.out.println(paid);
        return paid;
    }

    /**
     * Returns true only when ResourceConfig.encode reports 0; a listener choice of 3, any other
     * code or an interrupted wait give false.
     */
    private static final boolean payItem(byte item)
    {
        try
        {
            Form form = new Form("\u652f\u4ed8\u9875\u9762");
            StringBuffer text = new StringBuffer();
            // Carries priceTable[item] / 2 messages at 2 each, totalling priceTable[item]; item 0
            // gives 2 messages and 4.
            String priceText = "\uff0c\u60a8\u53ea\u9700\u8fde\u7eed\u53d1\u9001" + priceTable[item] / 2 + "\u6761\u77ed\u4fe1" + ",(" + 2 + "\u5143/\u6761" + ",\u5171\u8ba1" + priceTable[item] + "\u5143\uff0c\u4e0d\u542b\u901a\u8baf\u8d39\uff09" + ",\u5373\u53ef\u7acb\u5373";
            // Only item 0 needs more than one message; with 2 paid it shows (4 - 2) / 2 = 1 left,
            // and items priced 2 get an empty string.
            String remainingText = priceTable[item] / 2 > 1 ?
                             "\n\u8fd8\u9700\u53d1\u9001" + (priceTable[item] - paidCounts[item]) / 2 + "\u6761" :
                             "";
            String message;

            // Items 1 to 3 append GameState.money, items 0 and 4 append remainingText, and any
            // other value leaves the text empty.
            switch (item)
            {
                case 0:
                    message = "\u6b63\u7248\u6e38\u620f\u6fc0\u6d3b" + "\u6240\u6709\u5173\u5361" + priceText + "\u6fc0\u6d3b" + "\u6e38\u620f" + ",\u5ba2\u670d010-55550100" + remainingText;
                    break;

                case 1:
                    message = "\u91d1\u5e01\u4e0d\u8db3" + priceText + "\u4f7f\u5f53\u524d\u91d1\u5e01\u6570" + "\u7ffb\u4e00\u756a" + ",\u5ba2\u670d010-55550100" + "\n\u5f53\u524d\u91d1\u5e01\u4e3a\uff1a" + GameState.money;
                    break;

                case 2:
                    message = "\u91d1\u5e01\u4e0d\u8db3" + priceText + "\u4f7f\u5f53\u524d\u91d1\u5e01\u6570" + "\u589e\u52a040000" + ",\u5ba2\u670d010-55550100" + "\n\u5f53\u524d\u91d1\u5e01\u4e3a\uff1a" + GameState.money;
                    break;

                case 3:
                    message = "\u91d1\u5e01\u5df2\u589e\u52a0" + priceText + "\u4f7f\u5f53\u524d\u91d1\u5e01\u6570" + "\u7ee7\u7eed\u7ffb\u4e00\u756a" + ",\u5ba2\u670d010-55550100" + "\n\u5f53\u524d\u91d1\u5e01\u4e3a\uff1a" + GameState.money;
                    break;

                case 4:
                    message = "\u4e0d\u5e78\u9635\u4ea1" + priceText + "\u539f\u5730" + "\u590d\u6d3b\u6e38\u620f" + ",\u7ee7\u7eed\u6218\u6597\u5ba2\u670d010-55550100" + remainingText;
                    break;

                default:
                    message = "";
            }

            text.append(message);
            text.append("\n\u652f\u4ed8\u8fc7\u7a0b\u4e2d\u53ef\u80fd\u952e\u76d8\u54cd\u5e94" + "\u6bd4\u8f83\u7f13\u6162\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u3002");
            form.append(text.toString());
            GameMIDlet.display.setCurrent(form);
            // The loop below polls pending every 500 ms, so this method blocks its calling thread
            // until a command arrives.
            PaymentListener listener = new PaymentListener();
            form.addCommand(listener.okCommand);
            form.addCommand(listener.cancelCommand);
            form.setCommandListener(listener);

            // Wait for the user's choice
            while (listener.pending)
            {
                Thread.sleep(500L);
            }

            if (listener.pending || listener.choice == 3)
            {
                return false;
            }
            else
            {
                form.removeCommand(listener.cancelCommand);
                form.removeCommand(listener.okCommand);
                form.setCommandListener(null);
                form.deleteAll();
                ResourceConfig sender;
                byte sendResult = (sender = new ResourceConfig()).encode(payCodes[item]);
                byte result = sendResult;

                // If encode left another screen current, the form is shown again so the result
                // stays visible.
                if (GameMIDlet.display.getCurrent() != form)
                {
                    GameMIDlet.display.setCurrent(form);
                }

                switch (result)
                {
                    case 0:
                        // Each success is saved at once, so a later failed step in runPayment's
                        // loop does not lose it.
                        paidCounts[item] += 2;
                        saveProgress();
                        form.append("\u652f\u4ed8\u6210\u529f\uff01\n\u8bf7\u53ca\u65f6\u4fdd\u5b58\u6e38\u620f\u4ee5\u907f\u514d\u610f\u5916\u60c5\u51b5\u51fa\u73b0\uff0c\u4e3a\u60a8\u9020\u6210\u4e0d\u5fc5\u8981\u7684\u635f\u5931\u3002");
                        break;

                    case 1:
                        form.append("\u53d1\u9001\u5931\u8d25\uff01\n\u7528\u6237\u53d6\u6d88\u3002");
                        break;

                    case 2:
                        form.append("\u53d1\u9001\u5931\u8d25\uff01\n\u624b\u673a\u5361" + "\u8fc7\u671f\uff0c" + "\u975e\u79fb\u52a8\u7684\u7535\u8bdd\u5361\uff0c" + "\u6216\u4f59\u989d\u4e0d\u8db3" + "\u8ba2\u8d2d\u8d39\u7528" + "\u5176\u5b83\u5931\u8d25\u539f\u56e0\u3002");
                        break;

                    default:
                        form.append("\u53d1\u9001\u5931\u8d25\uff01\n\u672a\u77e5\u9519\u8bef\u3002");
                }

                // A new listener with one command keeps the result on screen until the user
                // dismisses it.
                PaymentListener confirmListener = new PaymentListener();
                form.addCommand(new Command("\u786e\u5b9a", 8, 1));
                form.setCommandListener(confirmListener);

                while (confirmListener.pending)
                {
                    Thread.sleep(500L);
                }

                return result == 0;
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt gives false, though a credit already saved before the confirm wait
            // stays.
            return false;
        }
    }

    // Unlocked once the full game has been activated
    public static final boolean isStageUnlocked(byte item)
    {
        // The argument is not read: the answer turns true for every item once item 0's count
        // reaches 4, which runPayment never takes back because item 0 is in stageOpen.
        if (paidCounts[0] < priceTable[0])
        {
            return false;
        }

        return true;
    }
}
