package net.talrolor.panic.button.interfaces;

import net.talrolor.panic.button.beanclass.CompaniesModel;

import java.util.ArrayList;

/**
 * Receives the security companies once the list has been fetched: their names, and their full
 * details.
 */
public interface GetCompaniesList {
    void processList(ArrayList<String> companies);

    void processCompaniesList(ArrayList<CompaniesModel> companiesModels);
}
