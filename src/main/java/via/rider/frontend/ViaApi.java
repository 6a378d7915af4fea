package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Calls that go to an address the backend names rather than to the backend itself. */
public interface ViaApi {
    /** Sends a card deal (XML) to the card gateway in the payment session the backend opened; answers its XML. */
    @FormUrlEncoded
    @POST
    Call<String> requestCreditGuardPayment(@Url String url, @Field("session") String paymentSession, @Field("int_in") String xmlRequest);
}
