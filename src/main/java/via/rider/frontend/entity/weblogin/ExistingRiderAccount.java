package via.rider.frontend.entity.weblogin;

/** An outside login that matched a rider account: that rider is logged in. */
public class ExistingRiderAccount extends LoginResponse2 {
}
