package cn.calvito.lskj.utils.api;

import cn.calvito.lskj.base.Goods;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Reads the body as a JSON array of Goods.
 */
public class GoodsListParser implements ResponseParser<List<Goods>> {

    public List<Goods> parseList(Response response) {
        List<Goods> list = new ArrayList<>();

        // TypeToken keeps the generic element type, which a plain class literal would lose.
        Type type = new TypeToken<ArrayList<Goods>>(){}.getType();
        Gson gson = new Gson();
        try {
            // The body can be read only once. An IOException is rethrown as JsonIOException;
            // malformed JSON throws out of this method.
            list = gson.fromJson(response.body().string().trim(), type);

        } catch (IOException e) {
            e.printStackTrace();
            throw new JsonIOException(e);
        }


        return list;
    }

    @Override
    public List<Goods> parse(Response response) {
        return parseList(response);
    }
}
