/*
 * Robolectric tests of the payment-method screens, checked against the in-process backend's
 * payments and accounts. Each test signs a rider in with a card ending 4242 through
 * AccountScreens, drives the billing, card-form or profile screens, and answers their dialogs with
 * AccountScreens.confirm or press. Static fields on the Braintree, Google Pay and Adyen classes
 * decide how a payment step answers, so they must be set before that step runs. typeCard fills and
 * submits the card form; saveCard also waits for the form to finish and hands its result back to
 * the billing screen that started it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.support.SupportScreens.click;
import static via.rider.activities.support.SupportScreens.findText;
import static via.rider.activities.support.SupportScreens.waitForText;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.adyen.checkout.adyen3ds2.Adyen3DS2Component;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.GooglePayment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import backend.Accounts;
import backend.Payments;
import backend.Riders;
import bubble.dan.R;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.testing.BackendRule;
import via.rider.util.ProfileUtils;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * A card's label sits directly inside its row, so the label's parent holds that row's default,
     * remove and edit buttons; waitForText first waits for the label to appear.
     */
    private static View row(Activity screen, String cardName) {
        return (View) waitForText(screen, cardName).getParent();
    }

    /**
     * The first persona in the backend account, which these tests treat as the rider's personal
     * profile.
     */
    private Accounts.Persona personal(Riders.Rider rider) {
        return server.backend.accounts.of(rider).personas.get(0);
    }

    @Test
    public void theDefaultIsChangedAndACardRemovedAfterTheRiderConfirms() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Kim");
        Payments.Method second = server.backend.payments.add(rider, "CREDIT_CARD", "BRAINTREE", "1111");
        // A pending corporate profile is queued for the rider; the billing screen must not show
        // its email, as checked below.
        server.backend.accounts.of(rider).newPersonas.put("kim@corp.example", "CORPORATE_BUSINESS");
        // Refreshes the app's account so the billing screen built next lists the second card.
        AccountScreens.fetchAccount();
        EditCreditCardActivity billing = Robolectric.buildActivity(EditCreditCardActivity.class).setup().get();

        row(billing, "Card •••• 1111").findViewById(R.id.rbDefault).performClick();
        assertNull(findText(billing.getWindow().getDecorView(), "kim@corp.example"));
        // The first confirm accepts the change of default, and the second dismisses the success
        // message.
        AccountScreens.confirm();
        assertEquals("Your profile was updated.", AccountScreens.dialogText());
        AccountScreens.confirm();
        // Both sides are compared as Long objects, which matches the boxed defaultMethodId.
        assertEquals(Long.valueOf(second.id), personal(rider).defaultMethodId);

        row(billing, "Card •••• 4242").findViewById(R.id.btnRemove).performClick();
        AccountScreens.confirm();
        assertEquals("Your payment method was removed.", AccountScreens.dialogText());
        // Removal reaches the backend in the background, so the list is polled until one method is
        // left; that method must be the second card, not the 4242 card.
        BackendRule.waitFor(() -> server.backend.payments.methods(rider).size() == 1);
        assertEquals(1, server.backend.payments.methods(rider).size());
        assertEquals(second.id, server.backend.payments.methods(rider).get(0).id);
    }

    /** Types the card into the add or edit form that the billing screen started, saves it, and hands the result back. */
    private static void saveCard(EditCreditCardActivity billing, String number) {
        // getNextStartedActivity takes the intent the billing screen last started and removes it
        // from the queue, so this must follow a click that started a form; with no such click it
        // returns null.
        Intent started = shadowOf(billing).getNextStartedActivity();
        EditPaymentMethodsActivity form = typeCard(started, number);
        BackendRule.waitFor(form::isFinishing);
        // Delivers the form's result to the billing screen as an OK result for that intent, so the
        // billing screen handles it as if the form had returned.
        shadowOf(billing).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    /**
     * Only the card number varies; expiry, CVV and postal code are fixed. The method returns right
     * after the save click without waiting, so the caller either waits for the form to finish or
     * reads the error dialog that a rejected number raises.
     */
    private static EditPaymentMethodsActivity typeCard(Intent started, String number) {
        EditPaymentMethodsActivity form = Robolectric.buildActivity(EditPaymentMethodsActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.etCardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.etExpiry)).setText("04/29");
        ((EditText) form.findViewById(R.id.etCvv)).setText("321");
        ((EditText) form.findViewById(R.id.etPostalCode)).setText("10001");
        form.findViewById(R.id.toolbar_button).performClick();
        return form;
    }

    @Test
    public void aCardAddedThroughThePaymentFlowBecomesTheDefault() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Ann");
        EditCreditCardActivity billing = Robolectric.buildActivity(EditCreditCardActivity.class).setup().get();
        click(billing, "Add payment method");
        // The nonce must be set before saveCard, because the save step reads it.
        BraintreeFragment.approvedNonce = "fake-valid-nonce";
        saveCard(billing, "5555 5555 5555 4444");
        assertEquals(2, server.backend.payments.methods(rider).size());
        AccountScreens.confirm();

        // The card added here comes after the signed-in 4242 card, so it sits at index 1.
        long added = server.backend.payments.methods(rider).get(1).id;
        // The new card becomes the default in the background, so the backend is polled rather than
        // read once.
        BackendRule.waitFor(() -> Long.valueOf(added).equals(personal(rider).defaultMethodId));
        row(billing, "Card •••• 4444");
    }

    @Test
    public void withAdyenAsTheProviderOnlyACardNumberIsSavedAndAnEditedCardShowsItsOwnDigits() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Max");
        // The provider is switched before the billing screen is built, so the card form it starts
        // saves through ADYEN, as checked below.
        server.backend.payments.cardProvider = "ADYEN";
        EditCreditCardActivity billing = Robolectric.buildActivity(EditCreditCardActivity.class).setup().get();
        click(billing, "Add payment method");
        for (String notACard : new String[] {"", "4111 1111 4555 1143"}) {
            // peekNextStartedActivity leaves the intent in the queue, so each rejected attempt
            // reuses it and saveCard below still finds it. Both the empty number and the second
            // number must raise the invalid-card dialog.
            typeCard(shadowOf(billing).peekNextStartedActivity(), notACard);
            assertEquals("This is not a valid card number.", AccountScreens.dialogText());
            AccountScreens.confirm();
        }
        // No rejected attempt stored a method, so only the signed-in card remains.
        assertEquals(1, server.backend.payments.methods(rider).size());
        saveCard(billing, "4111 1111 4555 1142");
        assertEquals("ADYEN", server.backend.payments.methods(rider).get(1).provider);
        assertEquals("1142", server.backend.payments.methods(rider).get(1).lastFour);
        // Dismisses the dialog that follows the save with its negative button.
        AccountScreens.press(DialogInterface.BUTTON_NEGATIVE);

        // Editing replaces the stored card's digits: after 4444 is saved through the edit form,
        // the row shows the new digits.
        row(billing, "Card •••• 1142").findViewById(R.id.btnEdit).performClick();
        saveCard(billing, "5555 5555 5555 4444");
        row(billing, "Card •••• 4444");
    }

    @Test
    public void googlePayAndPayPalAreAddedWhereTheProviderTheBackendNamesCanAddThem() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Sam");
        EditCreditCardActivity billing = Robolectric.buildActivity(EditCreditCardActivity.class).setup().get();
        click(billing, "Add payment method");
        // One add intent is reused for two forms, each built under a different provider.
        Intent add = shadowOf(billing).getNextStartedActivity();
        // Both fields are set before the Braintree form is built, so the Google Pay choice can
        // complete.
        GooglePayment.readyToPay = true;
        BraintreeFragment.approvedNonce = "fake-google-pay-nonce";
        EditPaymentMethodsActivity braintree = Robolectric.buildActivity(EditPaymentMethodsActivity.class, add).setup().get();
        click(braintree, "Google Pay");
        BackendRule.waitFor(braintree::isFinishing);

        // The provider and the challenge answer are set before the second form is built from the
        // same intent, so PayPal is chosen under ADYEN.
        server.backend.payments.cardProvider = "ADYEN";
        Adyen3DS2Component.challengeResult = "Y";
        EditPaymentMethodsActivity adyen = Robolectric.buildActivity(EditPaymentMethodsActivity.class, add).setup().get();
        click(adyen, "PayPal");
        BackendRule.waitFor(adyen::isFinishing);
        // Methods are listed in the order they were added: the sign-in card, then Google Pay, then
        // PayPal.
        assertEquals(List.of("CREDIT_CARD", "GOOGLE_PAY", "PAYPAL"),
                server.backend.payments.methods(rider).stream().map(method -> method.type).collect(Collectors.toList()));
    }

    @Test
    public void theProfileScreenChangesThePersonasPaymentMethodAndCloses() {
        Riders.Rider rider = AccountScreens.signInWithCard(server.backend, "Lee");
        Payments.Method second = server.backend.payments.add(rider, "CREDIT_CARD", "BRAINTREE", "1111");
        AccountScreens.fetchAccount();
        PersonaInfo persona = ProfileUtils.getCurrentPersona();
        // The flow type is passed as the enum's ordinal int, together with the current persona
        // read after fetchAccount.
        Intent intent = new Intent().putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA",
                ProfileUtils.ProfilesFlow.EDIT_PERSONAL_PROFILE.ordinal())
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", persona);
        ChangePaymentMethodActivity screen = Robolectric.buildActivity(ChangePaymentMethodActivity.class, intent).setup().get();

        row(screen, "Card •••• 1111").findViewById(R.id.rbDefault).performClick();
        // The first confirm accepts the new default and the second answers the follow-up dialog;
        // after that the screen must finish.
        AccountScreens.confirm();
        BackendRule.waitFor(() -> Long.valueOf(second.id).equals(personal(rider).defaultMethodId));
        AccountScreens.confirm();
        BackendRule.waitFor(screen::isFinishing);
    }

    @Test
    public void offlineTheProfileScreenClosesFromTheNoConnectionDialog() {
        AccountScreens.signInWithCard(server.backend, "Eve");
        Intent intent = new Intent().putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA",
                ProfileUtils.ProfilesFlow.EDIT_PERSONAL_PROFILE.ordinal())
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA", ProfileUtils.getCurrentPersona());
        // Clearing the active network before the screen is built makes it start offline, so the
        // first dialog it shows is the no-connection one.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChangePaymentMethodActivity screen = Robolectric.buildActivity(ChangePaymentMethodActivity.class, intent).setup().get();
        AccountScreens.confirm();
        assertTrue(screen.isFinishing());
    }
}
