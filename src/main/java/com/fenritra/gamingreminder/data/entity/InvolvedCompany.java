package com.fenritra.gamingreminder.data.entity;

/**
 * Plain bean filled by property name from stored documents, so the names follow the stored
 * fields and the implicit no-arg constructor must stay.
 */
public class InvolvedCompany {

    private CompanyEntity company;
    private boolean developer;
    private boolean publisher;

    public CompanyEntity getCompany() {
        return company;
    }

    public void setCompany(CompanyEntity company) {
        this.company = company;
    }

    public boolean isDeveloper() {
        return developer;
    }

    public void setDeveloper(boolean developer) {
        this.developer = developer;
    }

    public boolean isPublisher() {
        return publisher;
    }

    public void setPublisher(boolean publisher) {
        this.publisher = publisher;
    }
}
