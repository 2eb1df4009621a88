/*
 * Serializable holder for one person's contact details, embedded in Friend through its contact
 * field.
 */
package com.cylarel.gch.entity.connection;

import java.io.Serializable;

/**
 * @function 联系人
 */
public class Contact implements Serializable {

    public String mobile;
    public String email;
    public String address;
    public String website;

}
