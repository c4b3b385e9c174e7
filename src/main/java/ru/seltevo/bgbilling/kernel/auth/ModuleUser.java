/*
 * Holds the contract a login resolved to, with its title, login and stored password, as filled in
 * by ModuleAuth implementations. Instances are created through the single-use Builder and may be
 * changed later by the setters. toString masks the password.
 */
package ru.seltevo.bgbilling.kernel.auth;

/**
 * Модульный пользователь
 */
public class ModuleUser {

    /**
     * Stays -1 unless a contract id is set.
     */
    private int contractId = -1; //идентификатор контракта
    private String contractTitle = null; //номер контракта
    private String login = null; //логин пользователя
    private String password = null; //пароль пользователя

    /**
     * Идентификатор контракт
     */
    public int getContractId() {
        return contractId;
    }

    /**
     * возвращает логин пользователя
     */
    public String getLogin() {
        return login;
    }

    /**
     * возвращает пароль пользователя
     */
    public String getPassword() {
        return password;
    }

    /**
     * Номер контракта
     */
    public String getContractTitle() {
        return contractTitle;
    }

    /**
     * Устанавливает пароль
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Устанавливает идентификатор контракта
     * @param contractId
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * Устанавливает логин пользователя
     * @param login
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Устанавливает номер контракта
     * @param contractTitle
     */
    public void setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("contractId=");
        builder.append(contractId);
        builder.append("; contractTitle=");
        builder.append(contractTitle);
        builder.append("; login=");
        builder.append(login);
        builder.append("; password=");
        // Prints one asterisk per password character, so logs show only its length. A null
        // password prints nothing.
        builder.append("*".repeat(password != null ? password.length() : 0));
        return builder.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Each builder creates exactly one ModuleUser, and its setters write to that instance
         * directly.
         */
        private ModuleUser moduleUser = new ModuleUser();

        /**
         * Private, so construction starts only from ModuleUser.builder().
         */
        private Builder() {}

        public Builder setPassword(String password) {
            moduleUser.password = password;
            return this;
        }

        public Builder setContractId(int contractId) {
            moduleUser.contractId = contractId;
            return this;
        }

        public Builder setLogin(String login) {
            moduleUser.login = login;
            return this;
        }

        public Builder setContractTitle(String contractTitle) {
            moduleUser.contractTitle = contractTitle;
            return this;
        }

        /**
         * Returns the built instance and drops the builder's reference in finally. After that, any
         * setter fails with a NullPointerException and a second build returns null, so use a new
         * builder for each object.
         */
        public ModuleUser build() {
            try {
                return moduleUser;
            } finally {
                moduleUser = null;
            }
        }
    }
}
