// Stand-in for Cloud Firestore (not served): equality filters and ordering over one in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.StoredValues;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A read of one collection. Fields may be dotted paths into maps ("platforms_set.48"); numbers
 * compare by value whatever their type. A document lacking an orderBy field is left out, and
 * documents equal on every orderBy field follow their ids.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collection;
    private final List<Filter> filters;
    private final List<Order> orders;

    Query(FirebaseFirestore firestore, String collection, List<Filter> filters, List<Order> orders) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, StoredValues.toStored(value)));
        return new Query(firestore, collection, more, orders);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction));
        return new Query(firestore, collection, filters, more);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collection).entrySet()) {
            if (matches(document.getValue())) {
                found.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
            }
        }
        if (!orders.isEmpty()) {
            Collections.sort(found, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    // Lists and maps rank alike here, so they sort as equal; Firestore puts arrays
                    // before maps and orders each by its contents.
                    for (Order order : orders) {
                        int c = StoredValues.compare(a.field(order.field), b.field(order.field));
                        if (c != 0) {
                            return order.direction == Direction.DESCENDING ? -c : c;
                        }
                    }
                    int c = a.id().compareTo(b.id());
                    return orders.get(orders.size() - 1).direction == Direction.DESCENDING ? -c : c;
                }
            });
        }
        return completed(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> fields) {
        for (Filter filter : filters) {
            Object value = DocumentSnapshot.fieldOf(fields, filter.field);
            // A map or list filter value matches any map or list field here, because compare ranks
            // them alike without looking inside, while Firestore compares their contents. A null
            // filter value matches nothing here, while Firestore matches fields stored as null.
            if (value == null || StoredValues.compare(value, filter.value) != 0) {
                return false;
            }
        }
        for (Order order : orders) {
            if (DocumentSnapshot.fieldOf(fields, order.field) == null) {
                return false;
            }
        }
        return true;
    }

    static <T> Task<T> completed(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    static final class Filter {
        final String field;
        final Object value;

        Filter(String field, Object value) {
            this.field = field;
            this.value = value;
        }
    }

    static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }
}
