/*
 * Holds a two-level record: an outer object with an integer status and a body, where the body
 * carries many text, number and untyped values plus a nested contract that holds only a brand.
 * Every member is a private field with a matching getter and setter, so values go in and come out
 * unchanged, with no validation or derived values. Field and accessor names keep the underscore
 * spelling, so pairs such as getPosition_city_id and setPosition_city_id line up one-to-one with
 * their fields. Fields never set keep Java defaults: 0 for int and null for references.
 */
package learn.com.gaosi.bean;

/**
 * Outer holder; its status and body are independent, and setting one never touches the other.
 */
public class Bean {

    /**
     * Outer status; it is separate from BodyBean's own status field, so reading one tells nothing
     * about the other.
     */
    private int status;
    /**
     * Stays null until setBody is called, so callers must check it before reading any body value.
     */
    private BodyBean body;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Static nested class, so a BodyBean can be created and filled on its own without an outer
     * Bean instance.
     */
    public static class BodyBean {

        /**
         * Primitive, so an unset id reads as 0 rather than null.
         */
        private int id;
        /**
         * Kept as raw text; nothing here parses or checks the time format.
         */
        private String create_time;
        private String name;
        private String nickname;
        private String brand;
        private String is_made_in_china;
        /**
         * Yes/no-looking values are mixed in type: is_made_in_china and is_sign are Strings, while
         * is_delete, is_produce and is_employee are ints, so callers must compare each one in its
         * own type.
         */
        private String is_sign;
        private String sign_time;
        private String account_period;
        /**
         * Declared as Object, so any value type can be stored here; readers must check the runtime
         * type before casting.
         */
        private Object logo;
        private String role;
        /**
         * Primitive int, so an unset star reads as 0.
         */
        private int star;
        private String position_name;
        private String position_province;
        private String position_city;
        private int position_city_id;
        private String position_district;
        /**
         * Longitude and latitude are stored as Strings; any arithmetic needs an explicit parse by
         * the caller, which fails on null or non-numeric text.
         */
        private String position_lng;
        private String position_lat;
        private String open_time;
        /**
         * Untyped like logo; getShop_grade returns exactly the object that was set.
         */
        private Object shop_grade;
        private int shop_id;
        /**
         * The limit is untyped while the ratio beside it is a primitive int, so the two are read
         * in different ways.
         */
        private Object rebate_limit;
        private int rebate_ratio;
        private String tel;
        /**
         * tel is a String while phone is an untyped Object; the two fields are unrelated in code
         * and nothing copies one into the other.
         */
        private Object phone;
        private String shop_owner;
        private int shop_type;
        private Object shop_scale;
        private Object number_of_employees;
        private String description;
        /**
         * Body-level status, distinct from Bean.status.
         */
        private int status;
        private int is_delete;
        /**
         * contract_id and contract are set separately, and nothing here keeps the id in step with
         * the nested object.
         */
        private int contract_id;
        private int is_produce;
        private int is_employee;
        /**
         * Null until setContract is called.
         */
        private ContractBean contract;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getIs_made_in_china() {
            return is_made_in_china;
        }

        public void setIs_made_in_china(String is_made_in_china) {
            this.is_made_in_china = is_made_in_china;
        }

        public String getIs_sign() {
            return is_sign;
        }

        public void setIs_sign(String is_sign) {
            this.is_sign = is_sign;
        }

        public String getSign_time() {
            return sign_time;
        }

        public void setSign_time(String sign_time) {
            this.sign_time = sign_time;
        }

        public String getAccount_period() {
            return account_period;
        }

        public void setAccount_period(String account_period) {
            this.account_period = account_period;
        }

        public Object getLogo() {
            return logo;
        }

        public void setLogo(Object logo) {
            this.logo = logo;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public String getPosition_name() {
            return position_name;
        }

        public void setPosition_name(String position_name) {
            this.position_name = position_name;
        }

        public String getPosition_province() {
            return position_province;
        }

        public void setPosition_province(String position_province) {
            this.position_province = position_province;
        }

        public String getPosition_city() {
            return position_city;
        }

        public void setPosition_city(String position_city) {
            this.position_city = position_city;
        }

        public int getPosition_city_id() {
            return position_city_id;
        }

        public void setPosition_city_id(int position_city_id) {
            this.position_city_id = position_city_id;
        }

        public String getPosition_district() {
            return position_district;
        }

        public void setPosition_district(String position_district) {
            this.position_district = position_district;
        }

        public String getPosition_lng() {
            return position_lng;
        }

        public void setPosition_lng(String position_lng) {
            this.position_lng = position_lng;
        }

        public String getPosition_lat() {
            return position_lat;
        }

        public void setPosition_lat(String position_lat) {
            this.position_lat = position_lat;
        }

        public String getOpen_time() {
            return open_time;
        }

        public void setOpen_time(String open_time) {
            this.open_time = open_time;
        }

        public Object getShop_grade() {
            return shop_grade;
        }

        public void setShop_grade(Object shop_grade) {
            this.shop_grade = shop_grade;
        }

        public int getShop_id() {
            return shop_id;
        }

        public void setShop_id(int shop_id) {
            this.shop_id = shop_id;
        }

        public Object getRebate_limit() {
            return rebate_limit;
        }

        public void setRebate_limit(Object rebate_limit) {
            this.rebate_limit = rebate_limit;
        }

        public int getRebate_ratio() {
            return rebate_ratio;
        }

        public void setRebate_ratio(int rebate_ratio) {
            this.rebate_ratio = rebate_ratio;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public Object getPhone() {
            return phone;
        }

        public void setPhone(Object phone) {
            this.phone = phone;
        }

        public String getShop_owner() {
            return shop_owner;
        }

        public void setShop_owner(String shop_owner) {
            this.shop_owner = shop_owner;
        }

        public int getShop_type() {
            return shop_type;
        }

        public void setShop_type(int shop_type) {
            this.shop_type = shop_type;
        }

        public Object getShop_scale() {
            return shop_scale;
        }

        public void setShop_scale(Object shop_scale) {
            this.shop_scale = shop_scale;
        }

        public Object getNumber_of_employees() {
            return number_of_employees;
        }

        public void setNumber_of_employees(Object number_of_employees) {
            this.number_of_employees = number_of_employees;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getIs_delete() {
            return is_delete;
        }

        public void setIs_delete(int is_delete) {
            this.is_delete = is_delete;
        }

        public int getContract_id() {
            return contract_id;
        }

        public void setContract_id(int contract_id) {
            this.contract_id = contract_id;
        }

        public int getIs_produce() {
            return is_produce;
        }

        public void setIs_produce(int is_produce) {
            this.is_produce = is_produce;
        }

        public int getIs_employee() {
            return is_employee;
        }

        public void setIs_employee(int is_employee) {
            this.is_employee = is_employee;
        }

        public ContractBean getContract() {
            return contract;
        }

        public void setContract(ContractBean contract) {
            this.contract = contract;
        }

        /**
         * Holds only a brand, which is separate from BodyBean.brand; setting one does not change
         * the other.
         */
        public static class ContractBean {

            private String brand;

            public String getBrand() {
                return brand;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }
        }
    }
}
