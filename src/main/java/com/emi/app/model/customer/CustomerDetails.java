/*
 * Holds an existing customer's EMI plan, with every value, amounts included, stored as text. There
 * are no setters or constructor, so the private fields are only filled by reflection, such as a
 * JSON converter or Java deserialization. Serializable lets an instance travel in an Intent extra.
 */
package com.emi.app.model.customer;

import java.io.Serializable;

public class CustomerDetails implements Serializable {

    private String customerId;
    /**
     * BackendTest maps "0" to monthly, "1" to half-monthly and "2" to weekly.
     */
    private String paymentType;
    private String financerName;
    /**
     * The stored photo's file name, such as "C2.jpg" in BackendTest.
     */
    private String profilePic;
    private String productPrice;
    private String downPayment;
    private String restAmount;
    private String noOfEmi;
    private String interestRate;
    private String totalEmi;
    private String monthlyEmi;
    private String city;
    private String dueDate;

    public String getCustomerId() {
        return customerId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getFinancerName() {
        return financerName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getDownPayment() {
        return downPayment;
    }

    public String getRestAmount() {
        return restAmount;
    }

    public String getNoOfEmi() {
        return noOfEmi;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public String getTotalEmi() {
        return totalEmi;
    }

    public String getMonthlyEmi() {
        return monthlyEmi;
    }

    public String getCity() {
        return city;
    }

    public String getDueDate() {
        return dueDate;
    }
}
