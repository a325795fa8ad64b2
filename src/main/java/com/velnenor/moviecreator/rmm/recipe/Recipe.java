package com.velnenor.moviecreator.rmm.recipe;

/**
 * Recipe model class to generate MovieCreator Theme.
 * Slot information and Music information take into this class.
 */
public class Recipe {
    /**
     * Fields are final and keep the given references without null checks or copies, so the recipe
     * shares those objects with the caller.
     */
    private final String id;
    private final SlotInfo slotInfo;
    private final RecipeMusicProperty recipeMusicProperty;

    /**
     * Create a new Recipe instance.
     *
     * @param id The identifier string of the recipe.
     * @param recipeMusicProperty Information of the music that is used in the recipe.
     * @param slotInfo Slot information of the recipe.
     */
    public Recipe(String id, SlotInfo slotInfo, RecipeMusicProperty recipeMusicProperty) {
        // Parameter order is slot info before music property, unlike the order in the doc comment.
        this.id = id;
        this.slotInfo = slotInfo;
        this.recipeMusicProperty = recipeMusicProperty;
    }

    /**
     * Get the id of the recipe.
     *
     * @return The id.
     */
    public String id() {
        return id;
    }

    /**
     * Return a slot information.
     *
     * @return A slot information.
     */
    public SlotInfo slotInfo() {
        return slotInfo;
    }

    /**
     * Return a music information.
     *
     * @return A music information.
     */
    public RecipeMusicProperty recipeMusicProperty() {
        return recipeMusicProperty;
    }
}
