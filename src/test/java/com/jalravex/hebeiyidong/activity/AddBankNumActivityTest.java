/*
 * Drives AddBankNumActivity's bank-card form through its own views, the pop-up bank list and the
 * area dialog. Each save is checked both by its toast and by the user record that SalesFigures
 * reads back from the server. The static helpers open the form and wait for it to load, type after
 * focusing a field, and save through the confirmation dialog. The tests use user 1, who already
 * has a card, and user 2, who starts without one.
 */
package com.jalravex.hebeiyidong.activity;

import static com.jalravex.hebeiyidong.activity.SalesFigures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalravex.hebeiyidong.App;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.TestServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddBankNumActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so a card bound in one test is absent in the next.
        TestServer.start();
    }

    /** The form once MyProfit has answered (the bank field then shows a bank or the prompt). */
    static AddBankNumActivity open(Intent intent) throws Exception {
        AddBankNumActivity bank = App.open(intent);
        SalesFigures.awaitText(bank, R.id.account_bank_view, "");
        return bank;
    }

    static void type(AddBankNumActivity bank, int id, String value) {
        // Focus comes first because focusing the number field clears it; text typed after focusing
        // stays.
        bank.findViewById(id).requestFocus();
        ((EditText) bank.findViewById(id)).setText(value);
    }

    /** Taps save and confirms; returns the toast shown. */
    static String save(AddBankNumActivity bank) throws InterruptedException {
        // Clearing the last toast makes the wait below end only on a toast raised by this save.
        ShadowToast.reset();
        bank.findViewById(R.id.tv_save_info).performClick();
        // Saving asks for confirmation, and the latest dialog's positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        TestServer.idleUntil("a toast", () -> App.toast() != null);
        return App.toast();
    }

    static void select(Dialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        // Spinner delivers its selection callbacks through the main looper, so idling runs
        // whatever the selection triggers before the next selection or read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After registration: bind a card (bank list, area dialog, confirmation), go on to the main screen; MyProfit gives it back. */
    @Test
    public void bindAfterRegistrationThenChangeFromMyInfo() throws Exception {
        ActMain main = App.loginAs("13800000002", "123456");
        // The addbank extra selects the "add" title and, once the save succeeds, leads to the
        // start of ActMain that is checked below.
        AddBankNumActivity bank = open(new Intent(App.context(), AddBankNumActivity.class).putExtra("addbank", true));
        assertEquals(App.string(R.string.AddBankNum_add_bank), text(bank, R.id.tv_top_title));
        type(bank, R.id.et_person_name, "李店员");
        bank.findViewById(R.id.account_bank_view).performClick();
        // The 300 ms of idling lets the bank-list pop-up appear before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView banks = pop.getContentView().findViewById(R.id.listview);
        // Row 1 is clicked with the adapter's own view for that row, as a real tap would pass it;
        // the field must then show entry 1 of R.array.banks.
        banks.performItemClick(banks.getAdapter().getView(1, null, banks), 1, 0);
        String bankName = App.context().getResources().getStringArray(R.array.banks)[1];
        assertEquals(bankName, text(bank, R.id.account_bank_view));
        type(bank, R.id.et_bank_branch, "保定支行");

        bank.findViewById(R.id.tv_address).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        // With only a province chosen, confirming is refused with the full-area toast, and the
        // same dialog is then used for the rest of the selection.
        select(area, R.id.sp_province, 1);
        area.findViewById(R.id.btn_positive).performClick();
        assertEquals(App.string(R.string.choise_full_area), App.toast());
        select(area, R.id.sp_city, 2);
        select(area, R.id.sp_county, 1);
        String[] chosen = {(String) ((Spinner) area.findViewById(R.id.sp_province)).getSelectedItem(),
                (String) ((Spinner) area.findViewById(R.id.sp_city)).getSelectedItem(),
                (String) ((Spinner) area.findViewById(R.id.sp_county)).getSelectedItem()};
        area.findViewById(R.id.btn_positive).performClick();
        // The address field joins province, city and county with single spaces.
        assertEquals(chosen[0] + " " + chosen[1] + " " + chosen[2], text(bank, R.id.tv_address));

        type(bank, R.id.et_bank_num, "6217000012345678");
        type(bank, R.id.et_bank_num_retype, "6217000012345678");
        assertEquals(App.string(R.string.AddBankNum_save_success), save(bank));
        assertEquals(ActMain.class.getName(), App.nextStarted().getComponent().getClassName());
        // On the server, bankname is the bank and branch joined by a space, while area holds only
        // the county.
        JSONObject saved = SalesFigures.user(2).getJSONObject("bank");
        assertEquals("李店员", saved.getString("realname"));
        assertEquals("6217000012345678", saved.getString("bankaccount"));
        assertEquals(bankName + " 保定支行", saved.getString("bankname"));
        assertEquals(chosen[2], saved.getString("area"));

        // Tab 2 of the main screen holds the entry that reopens the form. Opened without the
        // extra, the form shows the "change" title and the saved values.
        SalesFigures.tab(main, 2);
        main.findViewById(R.id.ll_add_bank).performClick();
        AddBankNumActivity again = open(App.nextStarted());
        assertEquals(App.string(R.string.AddBankNum_chg_bank), text(again, R.id.tv_top_title));
        assertEquals("李店员", text(again, R.id.et_person_name));
        assertEquals(bankName, text(again, R.id.account_bank_view));
        assertEquals("保定支行", text(again, R.id.et_bank_branch));
        assertEquals(chosen[0] + " " + chosen[1] + " " + chosen[2], text(again, R.id.tv_address));
    }

    /**
     * The stored number comes back as its first 3 and last 4 digits around nine "*"; a save that leaves it alone
     * keeps the stored number. Focusing the field clears it.
     */
    @Test
    public void storedNumberIsMasked() throws Exception {
        App.loginAs("13800000001", "123456");
        String number = SalesFigures.user(1).getJSONObject("bank").getString("bankaccount");
        AddBankNumActivity bank = open(new Intent(App.context(), AddBankNumActivity.class));
        // For a 16-digit number such as 6217000012345678, this expects 621*********5678.
        assertEquals(number.substring(0, 3) + "*********" + number.substring(number.length() - 4), text(bank, R.id.et_bank_num));
        type(bank, R.id.et_bank_branch, "竞秀支行");
        // Only the retype field gets the number and the masked field is left as loaded, yet the
        // save still stores the original digits.
        type(bank, R.id.et_bank_num_retype, number);
        assertEquals(App.string(R.string.AddBankNum_save_success), save(bank));
        JSONObject saved = SalesFigures.user(1).getJSONObject("bank");
        assertEquals(number, saved.getString("bankaccount"));
        assertTrue(saved.getString("bankname"), saved.getString("bankname").endsWith(" 竞秀支行"));
        // Focusing the masked field empties it, so the whole number has to be typed again.
        bank.findViewById(R.id.et_bank_num).requestFocus();
        assertEquals("", text(bank, R.id.et_bank_num));
    }

    /** Only the first failing check is told: owner, bank, branch and area, number, retyped number, length. */
    @Test
    public void formChecksInOrder() throws Exception {
        App.loginAs("13800000002", "123456");
        AddBankNumActivity bank = open(new Intent(App.context(), AddBankNumActivity.class));
        // An empty form fails on the first check, the owner's name.
        assertEquals(App.string(R.string.AddBankNum_input_bank_owner), save(bank));
        type(bank, R.id.et_person_name, "李店员");
        // Once the owner is set, the bank check fails next; the line after sets the bank text
        // directly instead of using the pop-up.
        assertEquals(App.string(R.string.AddBankNum_china_bank), save(bank));
        ((TextView) bank.findViewById(R.id.account_bank_view)).setText(App.context().getResources().getStringArray(R.array.banks)[0]);
        type(bank, R.id.et_bank_branch, "保定支行");
        // Branch and area share one check, so while the area is still empty the branch message is
        // shown.
        assertEquals(App.string(R.string.layout_activityaddbank_branch), save(bank));
        ((TextView) bank.findViewById(R.id.tv_address)).setText("河北省 保定市 竞秀区");
        // The area is written straight into its field, so the card-number check is the next to
        // fail.
        assertEquals(App.string(R.string.AddBankNum_input_card_id), save(bank));
        type(bank, R.id.et_bank_num, "1234567");
        // A number without a matching retype is refused before its length is checked.
        assertEquals(App.string(R.string.AddBankNum_input_card_id_dif), save(bank));
        type(bank, R.id.et_bank_num_retype, "1234567");
        // Both fields match at 7 digits, so the length check is the one that fails.
        assertEquals(App.string(R.string.AddBankNum_conform_card_id), save(bank));
        // None of the refused saves reached the server.
        assertEquals(false, SalesFigures.user(2).has("bank"));
    }
}
