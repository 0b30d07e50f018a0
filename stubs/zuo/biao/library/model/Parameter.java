// Stand-in for ZBLibrary's Parameter: a request parameter as a key and a value.
package zuo.biao.library.model;

public class Parameter {

    public String key;
    public Object value;

    public Parameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
