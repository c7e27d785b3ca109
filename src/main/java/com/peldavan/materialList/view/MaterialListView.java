/*
 * Keeps cards in the adapter's ArrayList and uses each card's layout resource id as the view type,
 * so onCreateViewHolder inflates that layout and onBindViewHolder calls build on its root. An
 * ItemTouchHelper attached in the constructor feeds swipes into onCardDismiss, the same path a
 * dismiss by code takes. onCardDismiss posts the removal, looks the card's position up when the
 * post runs, removes it with an item animation and only then calls the callback.
 */
package com.peldavan.materialList.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peldavan.materialList.cards.SimpleCard;
import com.peldavan.materialList.cards.internal.BaseTextCardItemView;
import com.peldavan.materialList.controller.IMaterialListAdapter;
import com.peldavan.materialList.controller.OnDismissCallback;
import com.peldavan.materialList.events.DismissEvent;
import com.peldavan.materialList.model.Card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A vertical list of cards. A dismissible card can be swiped away or dismissed by code; it leaves
 * the list once the current event is handled, like after a dismiss animation, so positions read
 * while handling it stay valid. The callback then gets the card and the position it had.
 */
public class MaterialListView extends RecyclerView {
    private final MaterialListAdapter adapter = new MaterialListAdapter();
    private OnDismissCallback onDismissCallback;

    public MaterialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, ViewHolder viewHolder) {
                // A card that is not dismissible gets no swipe directions, so a swipe never starts
                // on it.
                return adapter.getCard(viewHolder.getAdapterPosition()).isDismissible() ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
                // Swipes pass through onCardDismiss, so the dismissible check and the deferred
                // removal apply to them as well.
                onCardDismiss(new DismissEvent(adapter.getCard(viewHolder.getAdapterPosition())));
            }
        }).attachToRecyclerView(this);
    }

    public void add(Card card) {
        adapter.add(card);
    }

    public void addAtStart(Card card) {
        adapter.addAtStart(card);
    }

    public Card getCard(int position) {
        return adapter.getCard(position);
    }

    public void setOnDismissCallback(OnDismissCallback callback) {
        onDismissCallback = callback;
    }

    public void onCardDismiss(DismissEvent event) {
        final Card card = event.getDismissedCard();
        if (!card.isDismissible()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // The position is found when the runnable runs, not when the event arrived; a card
                // dismissed twice before then is removed once, because the second lookup gives -1
                // and skips both removal and callback.
                int position = adapter.getPosition(card);
                if (position >= 0) {
                    adapter.remove(card, true);
                    if (onDismissCallback != null) {
                        onDismissCallback.onDismiss(card, position);
                    }
                }
            }
        });
    }

    static class MaterialListAdapter extends RecyclerView.Adapter<ViewHolder> implements IMaterialListAdapter {
        private final ArrayList<Card> cards = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as view type, so cards with the same layout share recycled
            // views, and onCreateViewHolder receives that id as the layout to inflate.
            return cards.get(position).getLayout();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
            // ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot is false
            // because RecyclerView adds the view itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        /**
         * Each layout root must be a BaseTextCardItemView and each card a SimpleCard, or the casts
         * throw; the raw call also lets a card reach an item view typed for another card, which
         * then fails inside build.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((BaseTextCardItemView) holder.itemView).build((SimpleCard) cards.get(position));
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public void add(Card card) {
            cards.add(card);
            // The new card is the last one: with 3 cards it lands at index 3, and size - 1 = 3 is
            // the position announced.
            notifyItemInserted(cards.size() - 1);
        }

        @Override
        public void addAll(Collection<Card> more) {
            cards.addAll(more);
            notifyDataSetChanged();
        }

        @Override
        public void addAll(Card... more) {
            addAll(Arrays.asList(more));
        }

        @Override
        public void addAtStart(Card card) {
            cards.add(0, card);
            notifyItemInserted(0);
        }

        @Override
        public boolean isEmpty() {
            return cards.isEmpty();
        }

        @Override
        public void remove(Card card, boolean animate) {
            // indexOf relies on equals, which Card does not override, so the first entry holding
            // this same object is removed; a card not in the list gives -1, and remove(-1) throws.
            int position = cards.indexOf(card);
            cards.remove(position);
            if (animate) {
                notifyItemRemoved(position);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public Card getCard(int position) {
            return cards.get(position);
        }

        @Override
        public int getCardId(int position) {
            return cards.get(position).getId();
        }

        @Override
        public int getPosition(Card card) {
            // The same identity lookup; it returns -1 for a card not in the list, and
            // onCardDismiss depends on that.
            return cards.indexOf(card);
        }
    }
}
