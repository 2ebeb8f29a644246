package eu.prideno.raspui.base.pays.data;

/**
 * A client's address, filled from a transaction's form parameters. Gson reads the fields.
 */
public class ClientDataDTO {
    private String
            buildingNo,
            city,
            document,
            firstName,
            flatNo,
            id,
            lastName,
            postalCode,
            street;

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
