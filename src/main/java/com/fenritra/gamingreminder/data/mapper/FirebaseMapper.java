/*
 * Base for mappers that read Firestore or Realtime Database snapshots into entity objects and then
 * into models through the subclass's map. The entity class comes from the subclass's generic type
 * argument, and mapping a query snapshot drops releases already returned by the same mapper
 * instance.
 */
package com.fenritra.gamingreminder.data.mapper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenritra.gamingreminder.model.Release;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseMapper<Entity, Model> implements IMapper<Entity, Model> {

    /**
     * The ids are kept for the mapper's whole life, so reusing one instance across queries filters
     * repeats between calls, not just within one.
     */
    private ArrayList<Long> addedReleasesIDs = new ArrayList<>();

    public Model map(QueryDocumentSnapshot from){
        return map(from.toObject(getEntityClass()));
    }

    public Model map(DocumentSnapshot from){
        return map(from.toObject(getEntityClass()));
    }

    private Model map(DataSnapshot from){
        return map(from.getValue(getEntityClass()));
    }

    public List<Model> mapList(QuerySnapshot from){
        List<Model> to = new ArrayList<>();

        for(QueryDocumentSnapshot document : from) {
            Model model = map(document);
            // Deduplication needs each model to be a Release so its id can be read.
            Release release =  (Release)model;
            long id = release.getId();

            // Skip releases already returned by an earlier call
            if(!addedReleasesIDs.contains(id)){
                to.add(model);
                addedReleasesIDs.add(id);
            }

        }
        return to;
    }

    public Model mapList(DocumentSnapshot from){
        return map(from);
    }

    public List<Model> mapList(DataSnapshot from){
        List<Model> to = new ArrayList<>();
        for(DataSnapshot dataSnapshot : from.getChildren())
            to.add(map(dataSnapshot));
        return to;
    }

    @SuppressWarnings("unchecked")
    private Class<Entity> getEntityClass() {
        // Reads the type argument from the direct superclass declaration, so GameMapper gives
        // GameEntity.class; the cast needs a subclass that names concrete types.
        ParameterizedType parameterizedType =
                (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<Entity>) parameterizedType.getActualTypeArguments()[0];
    }
}
