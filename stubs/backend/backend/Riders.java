// Stand-in for the rider backend server: riders, passwords and auth tokens.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** The riders' accounts: login, change password, and the credentials check every endpoint uses. */
public class Riders {
    public static class Rider {
        public final long id;
        public String email;
        public String phone;
        public String firstName;
        public String lastName;
        String password;
        String token;
        public boolean subscribedToMailingList;

        Rider(long id) {
            this.id = id;
        }

        ObjectNode whoAmI() {
            return RiderBackend.object().put("id", id).put("authToken", token).put("accountType", "RIDER");
        }
    }

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, Rider> byId = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** The last code or temporary password sent to each phone number (no SMS leaves the machine). */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    public final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    /** Tokens the outside login services (Google: "IDM_GOOGLE", organisations' SSO) issued, and the email each belongs to. */
    public final Map<String, String> externalAccounts = new ConcurrentHashMap<>();
    public final List<String> commuterBenefitBins = new CopyOnWriteArrayList<>();
    /** The configuration the app gets (GetRiderConfigurationResponse's fields), as the service's operators set it. */
    public final ObjectNode riderConfiguration = RiderBackend.object();
    /** New riders must add a payment method. */
    public boolean billingRequired;
    /** Where a new rider's payment method is kept. */
    Payments payments;

    void register(RiderBackend backend) {
        backend.on("account/rider/login", this::login);
        backend.on("account/rider/password/change", this::changePassword);
        backend.on("account/rider/password/forgot", this::forgotPassword);
        backend.on("account/rider/validate", this::validate);
        backend.on("account/rider/create", this::createAccount);
        backend.on("account/rider/phone/send_code", this::sendCode);
        backend.on("account/rider/phone/verify_code", this::verifyCode);
        backend.on("account/rider/external_login/validate", this::externalLogin);
        backend.on("account/rider/sso/login_url", r -> RiderBackend.object().put("url",
                "https://login.example/" + RiderBackend.text(r, "integrationName") + "?request=" + UUID.randomUUID()));
        backend.on("payment/commuter_benefits", r -> RiderBackend.object().set("cbBins", RiderBackend.JSON.valueToTree(commuterBenefitBins)));
        backend.on("account/rider/profile/update", this::updateProfile);
        backend.on("payment/web_page", this::paymentPage);
        backend.on("rider/configuration", r -> riderConfiguration);
    }

    /** A rider with a fresh auth token. */
    public Rider create(String email, String password, String firstName, String lastName, String phone) {
        Rider rider = new Rider(ids.incrementAndGet());
        rider.email = email;
        rider.password = password;
        rider.firstName = firstName;
        rider.lastName = lastName;
        rider.phone = phone;
        rider.token = UUID.randomUUID().toString();
        byId.put(rider.id, rider);
        return rider;
    }

    public Rider find(String email) {
        return byId.values().stream().filter(r -> r.email != null && r.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** The rider whose id and token the request's whoAmI names; else an AuthError. */
    public Rider authenticate(JsonNode request) throws RiderBackend.Fault {
        JsonNode whoAmI = request.path("whoAmI");
        Rider rider = byId.get(whoAmI.path("id").asLong());
        if (rider == null || !rider.token.equals(whoAmI.path("authToken").asText())) {
            throw new RiderBackend.Fault("AuthError", "Your session has expired. Please log in again.");
        }
        return rider;
    }

    private Object login(JsonNode request) throws RiderBackend.Fault {
        Rider rider = find(RiderBackend.text(request, "email"));
        if (rider == null || !rider.password.equals(RiderBackend.text(request, "password"))) {
            throw new RiderBackend.Fault("AuthError", "Wrong email or password.");
        }
        rider.token = UUID.randomUUID().toString();
        return RiderBackend.object().set("whoAmI", rider.whoAmI());
    }

    private Object changePassword(JsonNode request) throws RiderBackend.Fault {
        Rider rider = authenticate(request);
        if (!rider.password.equals(RiderBackend.text(request, "currentPassword"))) {
            throw new RiderBackend.Fault("AuthError", "The current password is wrong.");
        }
        String newPassword = RiderBackend.text(request, "newPassword");
        checkPassword(newPassword);
        rider.password = newPassword;
        rider.token = UUID.randomUUID().toString();
        return RiderBackend.object().put("message", "Your password was changed.").set("newIdentity", rider.whoAmI());
    }

    /** An error whose message is shown to the rider. */
    static RiderBackend.Fault fault(String type, String message) {
        return new RiderBackend.Fault(type, message).with("frontendError", message);
    }

    public Rider findByPhone(String phone) {
        return phone == null ? null : byId.values().stream().filter(r -> phone.equals(r.phone)).findFirst().orElse(null);
    }

    private static final List<String> MAIL_DOMAINS = List.of("gmail.com", "yahoo.com", "hotmail.com", "outlook.com", "icloud.com");

    /** Off by one or two letters from a well-known mail domain, e.g. "gmial.com". */
    static boolean isSuspicious(String email) {
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
        return MAIL_DOMAINS.stream().anyMatch(known -> {
            int distance = distance(domain, known);
            return distance > 0 && distance <= 2;
        });
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    /** The one rule for a new password, at sign-up and on a change. */
    private static void checkPassword(String password) throws RiderBackend.Fault {
        if (password == null || password.length() < 6) {
            throw fault("ContactDataInvalid", "The password must have at least 6 characters.");
        }
    }

    /** A well-formed email: a name, an @ and a domain; for the rider's and the business profiles' emails. */
    static void checkEmailAddress(String email) throws RiderBackend.Fault {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            throw fault("ContactDataInvalid", "Please enter a valid email address.");
        }
    }

    /** A well-formed email that, unless the rider confirmed it, is not a likely misspelling; for sign-up and profile updates. */
    private static void checkEmail(JsonNode contact, String email) throws RiderBackend.Fault {
        checkEmailAddress(email);
        if (!contact.path("overrideSuspiciousEmail").asBoolean() && isSuspicious(email)) {
            throw fault("SuspiciousEmail", "Is " + email + " spelled correctly?");
        }
    }

    private void checkContact(JsonNode contact, boolean overrideBlockSignup) throws RiderBackend.Fault {
        String email = RiderBackend.text(contact, "email");
        checkEmail(contact, email);
        if (find(email) != null && !overrideBlockSignup) {
            throw fault("AccountExistsError", "An account with this email already exists. Please log in.");
        }
        if (findByPhone(RiderBackend.text(contact, "phone")) != null) {
            throw fault("AccountExistsError", "An account with this phone number already exists. Please log in.");
        }
    }

    private Object validate(JsonNode request) throws RiderBackend.Fault {
        JsonNode contact = request.path("contactDetails");
        checkContact(contact, request.path("overrideBlockSignup").asBoolean());
        checkPassword(RiderBackend.text(request, "password"));
        return RiderBackend.object()
                .put("shouldVerifyPhone", !verifiedPhones.contains(RiderBackend.text(contact, "phone")))
                .put("billingType", billingRequired ? "PAYMENT_METHOD" : "NONE");
    }

    private Object createAccount(JsonNode request) throws RiderBackend.Fault {
        JsonNode info = request.path("riderInfo");
        JsonNode contact = info.path("contactDetails");
        JsonNode name = info.path("personName");
        checkContact(contact, false);
        checkPassword(RiderBackend.text(info, "password"));
        String phone = RiderBackend.text(contact, "phone");
        if (!verifiedPhones.contains(phone)) {
            throw fault("ContactDataInvalid", "Please verify your phone number first.");
        }
        JsonNode paymentMethod = info.path("paymentMethodForInit");
        if (billingRequired && paymentMethod.isMissingNode()) {
            throw fault("ContactDataInvalid", "Please add a payment method.");
        }
        String lastFour = paymentMethod.isMissingNode() ? null : payments.verifiedLastFour(paymentMethod);
        Rider rider = create(RiderBackend.text(contact, "email"), RiderBackend.text(info, "password"),
                RiderBackend.text(name, "firstName"), RiderBackend.text(name, "lastName"), phone);
        if (!paymentMethod.isMissingNode()) payments.add(rider, paymentMethod.path("paymentMethod").asText(), payments.cardProvider, lastFour);
        ObjectNode reply = RiderBackend.object().put("message", "Welcome, " + rider.firstName + "!");
        reply.set("whoAmI", rider.whoAmI());
        reply.putObject("riderAccount").set("riderProfile", profile(rider));
        return reply;
    }

    static ObjectNode profile(Rider rider) {
        ObjectNode profile = RiderBackend.object().put("marketingToggleText", "Send me news and offers by email");
        profile.putObject("name").put("firstName", rider.firstName).put("lastName", rider.lastName);
        ObjectNode contact = profile.putObject("contact").put("email", rider.email).put("phone", rider.phone)
                .put("subscribedToMailingList", rider.subscribedToMailingList).put("mailingListSubscriptionFeatureEnabled", true);
        if (rider.phone != null) {
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber number = util.parse(rider.phone, null);
                contact.putObject("phoneDetails").put("isoCountryCode", util.getRegionCodeForCountryCode(number.getCountryCode()))
                        .put("e164Format", rider.phone).put("countryPhoneCode", "+" + number.getCountryCode());
            } catch (NumberParseException e) {
                // a number the rider typed without its country: no details
            }
        }
        return profile;
    }

    /** The rider's token no longer opens a session. */
    void logout(Rider rider) {
        rider.token = UUID.randomUUID().toString();
    }

    private Object sendCode(JsonNode request) throws RiderBackend.Fault {
        String phone = RiderBackend.text(request, "phoneNumber");
        if (phone == null || !phone.matches("\\+[1-9][0-9]{7,14}")) {
            throw fault("PhoneVerificationUserError", "This phone number is not valid.").with("illegalPhone", true);
        }
        outbox.put(phone, String.format("%04d", random.nextInt(10000)));
        return RiderBackend.object().put("success", true);
    }

    /** A right code verifies the phone; without a session, the code of a rider's phone logs that rider in. */
    private Object verifyCode(JsonNode request) {
        String phone = RiderBackend.text(request, "phoneNumber");
        String code = RiderBackend.text(request, "code");
        if (code == null || !code.equals(outbox.get(phone))) {
            return RiderBackend.object().put("success", false);
        }
        outbox.remove(phone);
        verifiedPhones.add(phone);
        ObjectNode reply = RiderBackend.object().put("success", true);
        Rider rider = findByPhone(phone);
        if (rider != null && request.path("whoAmI").isMissingNode()) {
            rider.token = UUID.randomUUID().toString();
            reply.set("whoAmI", rider.whoAmI());
        }
        return reply;
    }

    private Object externalLogin(JsonNode request) throws RiderBackend.Fault {
        String token = RiderBackend.text(request, "token");
        String service = RiderBackend.text(request, "accountServiceName");
        String email = token == null ? null : externalAccounts.get(token);
        if (service == null || email == null) {
            throw fault("AuthError", "This sign-in could not be verified.");
        }
        Rider rider = find(email);
        ObjectNode reply = RiderBackend.object();
        if (rider != null) {
            rider.token = UUID.randomUUID().toString();
            reply.putObject("existingRiderAccount").set("whosAsking", rider.whoAmI());
        } else {
            ObjectNode account = reply.putObject("newRiderAccount").put("email", email);
            account.putObject("externalLoginDetails").put("accountServiceName", service).put("token", token);
        }
        return reply;
    }

    private Object updateProfile(JsonNode request) throws RiderBackend.Fault {
        Rider rider = authenticate(request);
        JsonNode profile = request.path("riderProfile");
        String phone = RiderBackend.text(profile.path("contact").path("phoneDetails"), "e164Format");
        if (phone == null) phone = RiderBackend.text(profile.path("contact"), "phone");
        if (phone != null && !phone.equals(rider.phone) && !verifiedPhones.contains(phone)) {
            throw fault("ContactDataInvalid", "Please verify your phone number first.");
        }
        String email = RiderBackend.text(profile.path("contact"), "email");
        if (email != null && !email.equalsIgnoreCase(rider.email)) checkEmail(profile.path("contact"), email);
        rider.firstName = RiderBackend.text(profile.path("name"), "firstName");
        rider.lastName = RiderBackend.text(profile.path("name"), "lastName");
        rider.email = RiderBackend.text(profile.path("contact"), "email");
        rider.phone = phone;
        rider.subscribedToMailingList = profile.path("contact").path("subscribedToMailingList").asBoolean();
        ObjectNode reply = RiderBackend.object().put("message", "Your profile was updated.");
        reply.set("riderProfile", profile(rider));
        return reply;
    }

    /** A temporary password, sent by SMS to the rider's phone. */
    private Object forgotPassword(JsonNode request) throws RiderBackend.Fault {
        Rider rider = find(RiderBackend.text(request, "email"));
        if (rider == null || rider.phone == null) {
            throw fault("ContactDataInvalid", "No account with this email was found.");
        }
        rider.password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        outbox.put(rider.phone, rider.password);
        return RiderBackend.object().put("smsSent", true).put("message", "We sent a temporary password to your phone.");
    }

    /** The payment provider's page for a stage; it ends at the success URL with the new method's nonce. */
    private Object paymentPage(JsonNode request) throws RiderBackend.Fault {
        String stage = RiderBackend.text(request, "stage");
        if (stage == null) {
            throw fault("APIError", "No payment stage.");
        }
        String env = RiderBackend.text(request, "env");
        ObjectNode reply = RiderBackend.object()
                .put("url", "https://pay.example/" + stage + "?env=" + (env == null ? "production" : env)
                        + "&lang=" + RiderBackend.text(request, "locale") + "&session=" + UUID.randomUUID())
                .put("successRedirectUrl", "https://pay.example/done")
                .put("title", "Add a payment method");
        reply.putArray("javaScriptAllowedDomains").add("pay.example");
        return reply;
    }
}
