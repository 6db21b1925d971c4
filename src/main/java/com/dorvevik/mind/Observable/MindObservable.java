/*
 * Observable that tells observers the cart changed, either with no payload or with the ids of the
 * given cart items as strings.
 */
package com.dorvevik.mind.Observable;

import com.dorvevik.mind.model.CartModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MindObservable extends Observable {
    public void setCartMessage(){
        setChanged();
        notifyObservers();
    }
    public void setId(List<CartModel> list){
        List<String> id=new ArrayList<>();
        if(list!=null){
            for (CartModel cartModel:list
                    ) {

                id.add(cartModel.getId()+"");
            }
            // A null or empty list produces no notification, so observers never receive an empty
            // id list.
            if(id.size()>0) {
                setChanged();
                notifyObservers(id);
            }
        }
    }
}
