/*
 * Holds a person's first, last and middle names. The three-argument constructor sets them in that
 * order; the no-argument one leaves all three null.
 */
package via.rider.frontend.entity.person;

import java.io.Serializable;

public class PersonName implements Serializable {
    private String firstName;
    private String lastName;
    private String middleName;

    public PersonName() {
    }

    public PersonName(String firstName, String lastName, String middleName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
