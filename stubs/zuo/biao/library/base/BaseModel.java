// Stand-in for ZBLibrary's BaseModel: base class of data models, with a check that a model is usable.
package zuo.biao.library.base;

public class BaseModel {

    /** @return true when data is not null */
    public static boolean isCorrect(BaseModel data) {
        return data != null;
    }
}
