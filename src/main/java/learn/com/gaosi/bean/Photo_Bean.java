/*
 * Holds six text values describing a device in a plain record. It offers an empty constructor plus
 * setters, or a constructor that fills all six fields at once, and a toString that prints them all
 * for logging.
 */
package learn.com.gaosi.bean;

public class Photo_Bean {
    private String version;
    private String type;
    private String manufacturer;
    private String imei;
    private String neicun;
    private String zongneicun;

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null' and an empty one as
     * ''.
     */
    @Override
    public String toString() {
        return "Photo_Bean{" +
                "version='" + version + '\'' +
                ", type='" + type + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", imei='" + imei + '\'' +
                ", neicun='" + neicun + '\'' +
                ", zongneicun='" + zongneicun + '\'' +
                '}';
    }

    /**
     * Leaves all six fields null until the setters are called.
     */
    public Photo_Bean() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNeicun() {
        return neicun;
    }

    public void setNeicun(String neicun) {
        this.neicun = neicun;
    }

    public String getZongneicun() {
        return zongneicun;
    }

    public void setZongneicun(String zongneicun) {
        this.zongneicun = zongneicun;
    }

    /**
     * Arguments are positional and all Strings, so swapping two of them still compiles and
     * silently stores values in the wrong fields.
     */
    public Photo_Bean(String version, String type, String manufacturer, String imei, String neicun, String zongneicun) {
        this.version = version;
        this.type = type;
        this.manufacturer = manufacturer;
        this.imei = imei;
        this.neicun = neicun;
        this.zongneicun = zongneicun;
    }
}
