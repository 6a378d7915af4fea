package via.rider.repository;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.utils.Optional;

/** Where the rider's credentials are kept between runs. */
public interface CredentialsRepository {
    Optional<WhoAmI> getCredentials();

    void saveCredentials(long id, String authToken);

    void drop();
}
