/*
 * Adds per-entity tooltip lines to Jade for the entity class named in COBBLEMON_POKEMON_ENTITY,
 * and draws extra graphics over the finished tooltip. Each pass starts from
 * CobblemonDetailViewerConfig.INSTANCE and PokemonDetailsExtractor.extract. Provider appends
 * labelled lines for size, ability, nature, type, level, tera type, aspects and marks.
 * TooltipFixCallback then runs on the collected tooltip to rewrite the owner line, add a gender
 * symbol and append right-edge spacers. BorderCallback draws the optional border and the caught
 * and PC icons in the space those spacers reserve. The spacer width and the icon placement both
 * come from the same clamped overlayItemIconSize, so the reserved strip matches what is drawn.
 */
package com.velnozo;

import com.velnozo.jade.TextureElement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_768;
import net.minecraft.class_7923;

import snownee.jade.api.Accessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.callback.JadeAfterRenderCallback;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IBoxElement;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;
import snownee.jade.api.ui.TooltipRect;

/**
 * Jade plugin entry point; the annotations limit it to the client environment.
 */
@WailaPlugin
@Environment(EnvType.CLIENT)
public final class CobblemonDetailViewerJadePlugin implements IWailaPlugin {
	/**
	 * DecimalFormat is not thread-safe, so each thread gets its own instance. The pattern "0.###"
	 * keeps at most three decimals and drops trailing zeros: 1.0 formats as "1", 1.25 as "1.25"
	 * and 1.23456 as "1.235".
	 */
	private static final ThreadLocal<DecimalFormat> DF = ThreadLocal.withInitial(() -> new DecimalFormat("0.###"));

	/**
	 * Entity classes are matched by this fully qualified name string, so the mod's classes are
	 * never referenced at compile time.
	 */
	private static final String COBBLEMON_POKEMON_ENTITY = "com.cobblemon.mod.common.entity.pokemon.PokemonEntity";
	/**
	 * Jade identifies the component provider by this id.
	 */
	private static final class_2960 PROVIDER_UID = class_2960.method_60655("cobblemon-detail-viewer", "details");

	/**
	 * Registry ids that drawItemIcon looks up to draw the caught marker and the PC duplicate icon.
	 */
	private static final class_2960 POKE_BALL_ID = class_2960.method_60655("cobblemon", "poke_ball");
	private static final class_2960 PC_BLOCK_ID = class_2960.method_60655("cobblemon", "pc");

	/**
	 * Registers one entity provider and two tooltip callbacks. If loading the entity class fails
	 * for any reason, including a missing class or a linkage error, the provider is registered for
	 * every entity instead. That fallback relies on appendTooltip repeating the class-name check.
	 */
	@Override
	public void registerClient(IWailaClientRegistration registration) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends class_1297> cls = (Class<? extends class_1297>) Class.forName(COBBLEMON_POKEMON_ENTITY);
			registration.registerEntityComponent(new Provider(), cls);
		} catch (Throwable t) {
			// The broad registration is filtered again by name in appendTooltip, so entities of
			// other classes still get no lines.
			registration.registerEntityComponent(new Provider(), class_1297.class);
		}

		// The after-render callback draws on top of the finished tooltip, and the collected
		// callback edits the assembled element tree, so both run after Provider has added its
		// lines.
		registration.addAfterRenderCallback(new BorderCallback());
		registration.addTooltipCollectedCallback(10_000, new TooltipFixCallback());
	}

	/**
	 * Builds the plain detail lines. Each section is gated by its own showJade() visibility flag,
	 * and most sections have a hide-label option that drops the "Label: " prefix.
	 */
	@Environment(EnvType.CLIENT)
	private static final class Provider implements IEntityComponentProvider {
		@Override
		public class_2960 getUid() {
			return PROVIDER_UID;
		}

		/**
		 * Leaves the tooltip untouched when Jade output is off, when the entity is not the target
		 * class, when PokemonHiderCompat hides it, or when no details can be extracted. Otherwise
		 * sections are added in a fixed order: size, ability, nature, type, level, tera type,
		 * aspects, marks.
		 */
		@Override
		public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig pluginConfig) {
			CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
			// With useJade off nothing is added here, and TooltipFixCallback later clears whatever
			// other providers put in the tooltip.
			if (!cfg.useJade) {
				return;
			}

			class_1297 entity = accessor.getEntity();
			// Compares exact class names, so subclasses of the entity class are not matched.
			if (entity == null || !COBBLEMON_POKEMON_ENTITY.equals(entity.getClass().getName())) {
				return;
			}
			if (PokemonHiderCompat.isHiddenPokemonEntity(entity)) {
				return;
			}

			PokemonDetailsExtractor.PokemonDetails details = PokemonDetailsExtractor.extract(entity);
			if (details == null) {
				return;
			}

			// Masking with 0x00FFFFFF drops any alpha bits before the value is used as an RGB text
			// color; for example 0xFFFFAA00 becomes 0xFFAA00.
			class_5251 specialColor = class_5251.method_27717(cfg.specialTextColor & 0x00FF_FFFF);

			// A null scale shows "?". Values within 1e-6 of 1.0 print in the normal style and
			// anything else uses the special color: 1.0000005 shows a plain "1", while 1.25 shows
			// "1.25" in the special color.
			if (cfg.sizeVisibility.showJade()) {
				Double sm = details.scaleModifier();
				if (cfg.hideSizeLabel) {
					class_5250 line = class_2561.method_43473();
					if (sm == null) {
						line.method_10852(class_2561.method_43470("?").method_27692(class_124.field_1068));
					} else if (Math.abs(sm - 1.0) > 1e-6) {
						line.method_10852(class_2561.method_43470(DF.get().format(sm)).method_27694(s -> s.method_27703(specialColor)));
					} else {
						line.method_10852(class_2561.method_43470(DF.get().format(sm)).method_27692(class_124.field_1068));
					}
					tooltip.add(line);
				} else {
					class_5250 line = class_2561.method_43471("velnozo.label.size").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					if (sm == null) {
						line.method_10852(class_2561.method_43470("?").method_27692(class_124.field_1068));
					} else if (Math.abs(sm - 1.0) > 1e-6) {
						line.method_10852(class_2561.method_43470(DF.get().format(sm)).method_27694(s -> s.method_27703(specialColor)));
					} else {
						line.method_10852(class_2561.method_43470(DF.get().format(sm)).method_27692(class_124.field_1068));
					}
					tooltip.add(line);
				}
			}

			if (cfg.abilityVisibility.showJade()) {
				// The hidden-ability flag is a nullable Boolean, and only TRUE counts, so null
				// behaves like false. A hidden ability gets the suffix " (HA)" and the special
				// color; other abilities stay white.
				boolean hidden = Boolean.TRUE.equals(details.hiddenAbility());
				String ability = details.abilityDisplay();
				if (ability == null || ability.isBlank()) ability = "???";
				else ability = ClientTextUtil.resolve(ability);
				if (hidden) {
					ability += " (HA)";
				}

				// The lambda needs an effectively final color, which is why the choice is stored
				// in its own variable first.
				class_5251 valueColor = hidden ? specialColor : class_5251.method_27717(0xFFFFFF);

				if (cfg.hideAbilityLabel) {
					class_5250 line = class_2561.method_43470(ability).method_27694(s -> s.method_27703(valueColor));
					tooltip.add(line);
				} else {
					class_5250 line = class_2561.method_43471("velnozo.label.ability").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(class_2561.method_43470(ability).method_27694(s -> s.method_27703(valueColor)));
					tooltip.add(line);
				}
			}

			if (cfg.natureVisibility.showJade()) {
				// Nature is masked only for entities owned by another player. With
				// hideUnknownFieldsJade on, a masked nature drops the whole line instead of
				// showing "???".
				boolean maskNature = PokemonOwnershipUtil.isOwnedByOtherPlayer(entity);
				if (!maskNature || !cfg.hideUnknownFieldsJade) {
				String nature;
				if (maskNature) {
					nature = "???";
				} else {
					nature = details.natureDisplay();
					// "?" means the nature is unknown, as opposed to "???", which means it is
					// masked.
					if (nature == null || nature.isBlank()) nature = "?";
					else nature = ClientTextUtil.resolve(nature);
				}

				if (cfg.hideNatureLabel) {
					tooltip.add(class_2561.method_43470(nature).method_27692(class_124.field_1068));
				} else {
					class_5250 line = class_2561.method_43471("velnozo.label.nature").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(class_2561.method_43470(nature).method_27692(class_124.field_1068));
					tooltip.add(line);
					}
				}
			}

			// Type rendering depends on typeValueMode. ICONS draws sprite icons and falls back to
			// text when there are no indices. TEXT joins the resolved names with ", ". Any other
			// mode draws the icon line, when indices exist, and then an unlabeled text line
			// beneath it.
			if (cfg.typeVisibility.showJade()) {
				CobblemonDetailViewerConfig.ValueMode mode = cfg.typeValueMode;
				List<Integer> idxs = details.typeIndices();
				List<String> namesRaw = details.typeDisplayNames();
				// Blank or null display names are dropped before resolution, so a list containing
				// only blanks counts as having no names and shows the n/a text.
				List<String> names = new ArrayList<>();
				if (namesRaw != null) {
					for (String n : namesRaw) {
						if (n != null && !n.isBlank()) names.add(ClientTextUtil.resolve(n));
					}
				}

				boolean hasIcons = idxs != null && !idxs.isEmpty();
				boolean hasNames = !names.isEmpty();
				class_2561 na = class_2561.method_43471("velnozo.value.na").method_27692(class_124.field_1063);

				if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
					if (hasIcons) {
						addIconLineWithLabel(tooltip, cfg.hideTypeLabel,
							class_2561.method_43471("velnozo.label.type").method_27692(class_124.field_1080),
							idxs,
							Math.max(6, Math.min(32, cfg.typeIconSize))
						);
					} else {
						class_2561 value = hasNames ? class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068) : na;
						addTextLineMaybeLabeled(tooltip, cfg.hideTypeLabel,
							class_2561.method_43471("velnozo.label.type").method_27692(class_124.field_1080),
							value
						);
					}
				} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
					class_2561 value = hasNames ? class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068) : na;
					addTextLineMaybeLabeled(tooltip, cfg.hideTypeLabel,
						class_2561.method_43471("velnozo.label.type").method_27692(class_124.field_1080),
						value
					);
				} else {
					// Icons and text
					if (hasIcons) {
						addIconLineWithLabel(tooltip, cfg.hideTypeLabel,
							class_2561.method_43471("velnozo.label.type").method_27692(class_124.field_1080),
							idxs,
							Math.max(6, Math.min(32, cfg.typeIconSize))
						);
					}
					class_2561 value = hasNames ? class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068) : na;
					tooltip.add(value);
				}
			}

			if (cfg.levelVisibility.showJade()) {
				class_2561 value;
				if (details.level() != null) {
					value = class_2561.method_43470(Integer.toString(details.level())).method_27692(class_124.field_1068);
				} else {
					value = class_2561.method_43471("velnozo.value.na").method_27692(class_124.field_1063);
				}

				if (cfg.hideLevelLabel) {
					tooltip.add(value);
				} else {
					class_5250 line = class_2561.method_43471("velnozo.label.level").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(value);
					tooltip.add(line);
				}
			}

			if (cfg.teraTypeVisibility.showJade()) {
				// Tera type is masked for wild entities as well as for entities owned by another
				// player, which is broader than the nature mask. As with nature,
				// hideUnknownFieldsJade removes a masked line instead of showing "???".
				boolean maskTera = PokemonOwnershipUtil.isOwnedByOtherPlayer(entity) || PokemonOwnershipUtil.isWild(entity);
				if (!maskTera || !cfg.hideUnknownFieldsJade) {
					if (maskTera) {
						class_2561 unknown = class_2561.method_43470("???").method_27692(class_124.field_1068);
						addTextLineMaybeLabeled(tooltip, cfg.hideTeraTypeLabel,
							class_2561.method_43471("velnozo.label.tera_type").method_27692(class_124.field_1080),
							unknown
						);
					} else {
						CobblemonDetailViewerConfig.ValueMode mode = cfg.teraTypeValueMode;

						String teraTypeRaw = details.teraTypeDisplay();
						// The display text is resolved once; an unresolvable or blank result falls
						// back to the n/a text below.
						String teraType = (teraTypeRaw == null || teraTypeRaw.isBlank()) ? null : ClientTextUtil.resolve(teraTypeRaw);
						Integer teraIdx = details.teraTypeIndex();

						class_2561 na = class_2561.method_43471("velnozo.value.na").method_27692(class_124.field_1063);
						class_2561 value = (teraType == null || teraType.isBlank()) ? na : class_2561.method_43470(teraType).method_27692(class_124.field_1068);

						// This follows the same three modes as the type section, but uses a single
						// index; a null index in ICONS mode falls back to the text value.
						if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
							if (teraIdx != null) {
								addSingleTypeIconLineWithLabel(tooltip, cfg.hideTeraTypeLabel,
									class_2561.method_43471("velnozo.label.tera_type").method_27692(class_124.field_1080),
									teraIdx,
									Math.max(6, Math.min(32, cfg.typeIconSize))
								);
							} else {
								addTextLineMaybeLabeled(tooltip, cfg.hideTeraTypeLabel,
									class_2561.method_43471("velnozo.label.tera_type").method_27692(class_124.field_1080),
									value
								);
							}
						} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
							addTextLineMaybeLabeled(tooltip, cfg.hideTeraTypeLabel,
								class_2561.method_43471("velnozo.label.tera_type").method_27692(class_124.field_1080),
								value
							);
						} else {
							// Icons and text
							if (teraIdx != null) {
								addSingleTypeIconLineWithLabel(tooltip, cfg.hideTeraTypeLabel,
									class_2561.method_43471("velnozo.label.tera_type").method_27692(class_124.field_1080),
									teraIdx,
									Math.max(6, Math.min(32, cfg.typeIconSize))
								);
							}
							tooltip.add(value);
						}
					}
				}
			}

			// Blank aspects are skipped. Gender aspects are skipped unless gender is shown in a
			// text mode, because in ICON mode TooltipFixCallback already shows gender as a symbol.
			if (cfg.aspectsVisibility.showJade()) {
				Set<String> aspectsSet = details.aspects();
				List<String> aspects = new ArrayList<>();
				if (aspectsSet != null && !aspectsSet.isEmpty()) {
					for (String a : aspectsSet) {
						if (a == null || a.isBlank()) continue;
						// Gender aspects are only listed when gender is shown as text in Jade.
						if (!(cfg.genderVisibility.showJade()
								&& cfg.genderMode != CobblemonDetailViewerConfig.GenderMode.ICON)
								&& isGenderAspect(a)) {
							continue;
						}
						aspects.add(a);
					}
				}

				// If there are no relevant aspects to show, optionally display "None".
				if (aspects.isEmpty()) {
					if (cfg.showAspectsIfNoneVisibility.showJade()) {
						class_2561 none = class_2561.method_43471("velnozo.value.none").method_27692(class_124.field_1063);
						if (cfg.hideAspectsLabel) {
							tooltip.add(none);
						} else {
							class_5250 line = class_2561.method_43471("velnozo.label.aspects").method_27692(class_124.field_1080)
								.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
							line.method_10852(none);
							tooltip.add(line);
						}
					}
					// Otherwise: show nothing.
				} else {
					// The case-insensitive sort makes the order stable. The two moves afterwards
					// put "shiny" first and "alpha" second. For example, [Alpha, big, shiny]
					// becomes [shiny, Alpha, big], because "alpha" is moved first and "shiny" is
					// then pushed in front of it.
					aspects.sort(String.CASE_INSENSITIVE_ORDER);

					// Reorder: "Shiny" first, then "Alpha" (only if present)
					moveToFront(aspects, "alpha");
					moveToFront(aspects, "shiny");

					class_5250 line;
					if (cfg.hideAspectsLabel) {
						line = class_2561.method_43473();
					} else {
						line = class_2561.method_43471("velnozo.label.aspects").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					}

					// Each part is styled on its own and a separator ", " is appended after every
					// part except the last, so a single aspect has no trailing comma.
					for (int i = 0; i < aspects.size(); i++) {
						String raw = aspects.get(i);
						String display = AspectFormatting.formatAspectValue(raw);

						class_5250 part = class_2561.method_43470(display);
						if (raw != null) {
							// Color Alpha, and color Shiny unless the delta symbol is enabled.
							if (equalsIgnoreCaseExact(raw, "alpha")) {
								part = part.method_27694(s -> s.method_27703(specialColor));
							} else if (equalsIgnoreCaseExact(raw, "shiny")) {
								if (!cfg.deltaShinySymbol) {
									part = part.method_27694(s -> s.method_27703(specialColor));
								} else {
									part = part.method_27692(class_124.field_1068);
								}
							} else {
								part = part.method_27692(class_124.field_1068);
							}
						} else {
							part = part.method_27692(class_124.field_1068);
						}

						line.method_10852(part);
						if (i < aspects.size() - 1) {
							line.method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1063));
						}
					}

					tooltip.add(line);
				}
			}

			if (cfg.marksVisibility.showJade()) {
				List<class_2960> icons = details.markIconTextures();
				List<String> rawNames = details.markDisplayNames();
				List<String> names = new ArrayList<>();
				if (rawNames != null) {
					for (String n : rawNames) {
						if (n != null && !n.isBlank()) names.add(ClientTextUtil.resolve(n));
					}
				}

				// A mark counts as present if there is either an icon texture or a non-blank name.
				// The "none" fallback appears only when both are missing and
				// showMarksIfNoneVisibility allows it.
				boolean hasIcons = icons != null && !icons.isEmpty();
				boolean hasNames = !names.isEmpty();
				boolean hasMarks = hasIcons || hasNames;

				class_2561 na = class_2561.method_43471("velnozo.value.na").method_27692(class_124.field_1063);
				class_2561 none = class_2561.method_43471("velnozo.value.none").method_27692(class_124.field_1063);
				CobblemonDetailViewerConfig.ValueMode mode = cfg.marksValueMode;

				if (hasMarks) {
					// Mark icons use their own size setting, clamped to 6..32 like the type icons.
					int size = Math.max(6, Math.min(32, cfg.markIconSize));

					if (mode == CobblemonDetailViewerConfig.ValueMode.ICONS) {
						if (hasIcons) {
							addTextureIconLineWithLabel(tooltip, cfg.hideMarksLabel,
								class_2561.method_43471("velnozo.label.marks").method_27692(class_124.field_1080),
								icons,
								size);
						} else {
							class_2561 value = hasNames ? class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068) : na;
							addTextLineMaybeLabeled(tooltip, cfg.hideMarksLabel,
								class_2561.method_43471("velnozo.label.marks").method_27692(class_124.field_1080),
								value);
						}
					} else if (mode == CobblemonDetailViewerConfig.ValueMode.TEXT) {
						class_2561 value = hasNames ? class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068) : na;
						addTextLineMaybeLabeled(tooltip, cfg.hideMarksLabel,
							class_2561.method_43471("velnozo.label.marks").method_27692(class_124.field_1080),
							value);
					} else {
						// Icons and text
						if (hasIcons) {
							addTextureIconLineWithLabel(tooltip, cfg.hideMarksLabel,
								class_2561.method_43471("velnozo.label.marks").method_27692(class_124.field_1080),
								icons,
								size);
						}
						class_2561 value = hasNames ? class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068) : na;
						tooltip.add(value);
					}
				} else {
					// With no marks and the "if none" visibility off, the section adds nothing at
					// all.
					if (cfg.showMarksIfNoneVisibility.showJade()) {
						if (cfg.hideMarksLabel) {
							tooltip.add(none);
						} else {
							class_5250 line = class_2561.method_43471("velnozo.label.marks").method_27692(class_124.field_1080)
								.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
							line.method_10852(none);
							tooltip.add(line);
						}
					}
				}
			}

		}

		/**
		 * Copies the label before appending ": " and the value, so the label component passed in
		 * is never modified.
		 */
		private static void addTextLineMaybeLabeled(ITooltip tooltip, boolean hideLabel, class_2561 labelGray, class_2561 value) {
			if (hideLabel) {
				tooltip.add(value);
				return;
			}

			class_5250 line = labelGray.method_27661().method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
			line.method_10852(value);
			tooltip.add(line);
		}

		/**
		 * Starts a new tooltip line holding either the label with ": " or empty text, then appends
		 * the icons to that same line. Null indices are skipped, and the first flag puts a
		 * one-pixel spacer only between two drawn icons. If every index is null, the line shows
		 * just the label.
		 */
		private static void addIconLineWithLabel(ITooltip tooltip, boolean hideLabel, class_2561 labelGray, List<Integer> typeIndices, int iconSize) {
			if (hideLabel) {
				tooltip.add(class_2561.method_43473());
			} else {
				tooltip.add(labelGray.method_27661().method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080)));
			}

			boolean first = true;
			for (Integer idx : typeIndices) {
				if (idx == null) continue;
				if (!first) tooltip.append(IElementHelper.get().spacer(1, 0));
				// Each icon is a fixed region of TypeIconUtil.TYPE_SHEET, horizontally offset by
				// uForIndex and scaled to the clamped iconSize on both axes.
				tooltip.append(TextureElement.region(
					TypeIconUtil.TYPE_SHEET,
					TypeIconUtil.uForIndex(idx),
					0,
					18,
					18,
					324,
					18,
					iconSize,
					iconSize
				));
				first = false;
			}
		}

		/**
		 * Single-index version of addIconLineWithLabel: one line with a label or empty text,
		 * followed by exactly one icon region and no spacers.
		 */
		private static void addSingleTypeIconLineWithLabel(ITooltip tooltip, boolean hideLabel, class_2561 labelGray, int typeIndex, int iconSize) {
			if (hideLabel) {
				tooltip.add(class_2561.method_43473());
			} else {
				tooltip.add(labelGray.method_27661().method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080)));
			}

			tooltip.append(TextureElement.region(
				TypeIconUtil.TYPE_SHEET,
				TypeIconUtil.uForIndex(typeIndex),
				0,
				18,
				18,
				324,
				18,
				iconSize,
				iconSize
			));
		}

		/**
		 * Same line layout as addIconLineWithLabel, but each icon is a whole texture id rather
		 * than a region of the type sheet. Null entries are skipped, and spacers appear only
		 * between drawn icons.
		 */
		private static void addTextureIconLineWithLabel(ITooltip tooltip, boolean hideLabel, class_2561 labelGray, List<class_2960> textures, int iconSize) {
			if (hideLabel) {
				tooltip.add(class_2561.method_43473());
			} else {
				tooltip.add(labelGray.method_27661().method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080)));
			}

			boolean first = true;
			for (class_2960 texture : textures) {
				if (texture == null) continue;
				if (!first) tooltip.append(IElementHelper.get().spacer(1, 0));
				tooltip.append(TextureElement.full(texture, iconSize, iconSize));
				first = false;
			}
		}

		/**
		 * Builds a two-column layout. The left column holds owner, level, type and tera type, and
		 * the right column holds size, ability, nature, aspects and marks. Row i pairs the i-th
		 * item of each column, so the row count is the larger column size. The masking and
		 * hide-label rules match appendTooltip.
		 */
		private static void appendAdvancedTooltip(
			ITooltip tooltip,
			EntityAccessor accessor,
			PokemonDetailsExtractor.PokemonDetails details,
			CobblemonDetailViewerConfig cfg,
			class_5251 specialColor
		) {
			// maskTera includes maskNature, so an entity owned by another player masks both, while
			// a wild entity masks only tera type.
			boolean maskNature = PokemonOwnershipUtil.isOwnedByOtherPlayer(accessor.getEntity());
			boolean maskTera = maskNature || PokemonOwnershipUtil.isWild(accessor.getEntity());

			class_2561 na = class_2561.method_43471("velnozo.value.na").method_27692(class_124.field_1063);
			List<class_5250> leftItems = new ArrayList<>();
			List<class_5250> rightItems = new ArrayList<>();

			if (cfg.ownerVisibility.showJade()) {
				class_1297 entity = accessor.getEntity();
				String ownerName = null;
				// Owner name resolution: first a username lookup by UUID, then the local player's
				// own profile name if the UUID is theirs, and finally the raw UUID string. Without
				// an owner UUID there is no owner row.
				UUID ownerUuid = PokemonOwnershipUtil.getOwnerUuid(entity);
				if (ownerUuid != null) {
					ownerName = OwnerNameUtil.resolveUsername(ownerUuid);
					if (ownerName == null || ownerName.isBlank()) {
						class_310 mc = class_310.method_1551();
						if (mc != null && mc.field_1724 != null && ownerUuid.equals(mc.field_1724.method_5667())) {
							ownerName = mc.field_1724.method_7334().getName();
						}
					}

					if (ownerName == null || ownerName.isBlank()) {
						ownerName = ownerUuid.toString();
					}
				}

				if (ownerName != null && !ownerName.isBlank()) {
					class_5250 line = class_2561.method_43471("velnozo.label.owner").method_27692(class_124.field_1080)
						.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080))
						.method_10852(class_2561.method_43470(ownerName).method_27692(class_124.field_1068));
					leftItems.add(line);
				}
			}

			if (cfg.levelVisibility.showJade()) {
				class_2561 value = details.level() != null
					? class_2561.method_43470(Integer.toString(details.level())).method_27692(class_124.field_1068)
					: na;
				if (cfg.hideLevelLabel) {
					leftItems.add(class_2561.method_43473().method_10852(value));
				} else {
					class_5250 line = class_2561.method_43471("velnozo.label.level").method_27692(class_124.field_1080)
						.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(value);
					leftItems.add(line);
				}
			}

			if (cfg.typeVisibility.showJade()) {
				List<String> namesRaw = details.typeDisplayNames();
				List<String> names = new ArrayList<>();
				if (namesRaw != null) {
					for (String n : namesRaw) {
						if (n != null && !n.isBlank()) names.add(ClientTextUtil.resolve(n));
					}
				}
				class_2561 value = !names.isEmpty() ? class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068) : na;
				if (cfg.hideTypeLabel) {
					leftItems.add(class_2561.method_43473().method_10852(value));
				} else {
					class_5250 line = class_2561.method_43471("velnozo.label.type").method_27692(class_124.field_1080)
						.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(value);
					leftItems.add(line);
				}
			}

			// The visibility check and the masking check are combined here, so a masked tera type
			// under hideUnknownFieldsJade adds no entry and shifts later left-column items up one
			// row.
			if (cfg.teraTypeVisibility.showJade() && (!maskTera || !cfg.hideUnknownFieldsJade)) {
				class_2561 teraValue;
				if (maskTera) {
					teraValue = class_2561.method_43470("???").method_27692(class_124.field_1068);
				} else {
					String teraTypeRaw = details.teraTypeDisplay();
					String teraType = (teraTypeRaw == null || teraTypeRaw.isBlank()) ? null : ClientTextUtil.resolve(teraTypeRaw);
					teraValue = (teraType == null || teraType.isBlank()) ? na : class_2561.method_43470(teraType).method_27692(class_124.field_1068);
				}
				if (cfg.hideTeraTypeLabel) {
					leftItems.add(class_2561.method_43473().method_10852(teraValue));
				} else {
					class_5250 line = class_2561.method_43471("velnozo.label.tera_type").method_27692(class_124.field_1080)
						.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(teraValue);
					leftItems.add(line);
				}
			}

			if (cfg.sizeVisibility.showJade()) {
				Double sm = details.scaleModifier();
				class_5250 val;
				if (sm == null) {
					val = class_2561.method_43470("?").method_27692(class_124.field_1068);
				} else if (Math.abs(sm - 1.0) > 1e-6) {
					val = class_2561.method_43470(DF.get().format(sm)).method_27694(s -> s.method_27703(specialColor));
				} else {
					val = class_2561.method_43470(DF.get().format(sm)).method_27692(class_124.field_1068);
				}
				class_5250 line;
				if (cfg.hideSizeLabel) {
					line = class_2561.method_43473().method_10852(val);
				} else {
					line = class_2561.method_43471("velnozo.label.size").method_27692(class_124.field_1080)
						.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(val);
				}
				rightItems.add(line);
			}

			if (cfg.abilityVisibility.showJade()) {
				boolean hidden = Boolean.TRUE.equals(details.hiddenAbility());
				String ability = details.abilityDisplay();
				if (ability == null || ability.isBlank()) ability = "???";
				else ability = ClientTextUtil.resolve(ability);
				if (hidden) ability += " (HA)";
				class_5251 valueColor = hidden ? specialColor : class_5251.method_27717(0xFFFFFF);
				class_5250 line;
				if (cfg.hideAbilityLabel) {
					line = class_2561.method_43470(ability).method_27694(s -> s.method_27703(valueColor));
				} else {
					line = class_2561.method_43471("velnozo.label.ability").method_27692(class_124.field_1080)
						.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(class_2561.method_43470(ability).method_27694(s -> s.method_27703(valueColor)));
				}
				rightItems.add(line);
			}

			if (cfg.natureVisibility.showJade() && (!maskNature || !cfg.hideUnknownFieldsJade)) {
				String nature;
				if (maskNature) {
					nature = "???";
				} else {
					nature = details.natureDisplay();
					if (nature == null || nature.isBlank()) nature = "?";
					else nature = ClientTextUtil.resolve(nature);
				}
				class_5250 line;
				if (cfg.hideNatureLabel) {
					line = class_2561.method_43470(nature).method_27692(class_124.field_1068);
				} else {
					line = class_2561.method_43471("velnozo.label.nature").method_27692(class_124.field_1080)
						.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					line.method_10852(class_2561.method_43470(nature).method_27692(class_124.field_1068));
				}
				rightItems.add(line);
			}

			if (cfg.aspectsVisibility.showJade()) {
				Set<String> aspectsSet = details.aspects();
				List<String> aspects = new ArrayList<>();
				if (aspectsSet != null) {
					for (String a : aspectsSet) {
						if (a == null || a.isBlank()) continue;
						if (!(cfg.genderVisibility.showJade()
							&& cfg.genderMode != CobblemonDetailViewerConfig.GenderMode.ICON)
							&& isGenderAspect(a)) {
							continue;
						}
						aspects.add(a);
					}
				}

				if (!aspects.isEmpty()) {
					// Uses the same sort and shiny/alpha ordering as appendTooltip. Shiny takes
					// the special color only when deltaShinySymbol is off.
					aspects.sort(String.CASE_INSENSITIVE_ORDER);
					moveToFront(aspects, "alpha");
					moveToFront(aspects, "shiny");
					class_5250 line;
					if (cfg.hideAspectsLabel) {
						line = class_2561.method_43473();
					} else {
						line = class_2561.method_43471("velnozo.label.aspects").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
					}
					for (int i = 0; i < aspects.size(); i++) {
						String raw = aspects.get(i);
						String display = AspectFormatting.formatAspectValue(raw);
						class_5250 part = class_2561.method_43470(display);
						if (equalsIgnoreCaseExact(raw, "alpha")) {
							part = part.method_27694(s -> s.method_27703(specialColor));
						} else if (equalsIgnoreCaseExact(raw, "shiny") && !cfg.deltaShinySymbol) {
							part = part.method_27694(s -> s.method_27703(specialColor));
						} else {
							part = part.method_27692(class_124.field_1068);
						}
						line.method_10852(part);
						if (i < aspects.size() - 1) {
							line.method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1063));
						}
					}
					rightItems.add(line);
				} else if (cfg.showAspectsIfNoneVisibility.showJade()) {
					class_2561 none = class_2561.method_43471("velnozo.value.none").method_27692(class_124.field_1063);
					class_5250 line;
					if (cfg.hideAspectsLabel) {
						line = class_2561.method_43473().method_10852(none);
					} else {
						line = class_2561.method_43471("velnozo.label.aspects").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
						line.method_10852(none);
					}
					rightItems.add(line);
				}
			}

			if (cfg.marksVisibility.showJade()) {
				List<String> rawNames = details.markDisplayNames();
				List<String> names = new ArrayList<>();
				if (rawNames != null) {
					for (String n : rawNames) {
						if (n != null && !n.isBlank()) names.add(ClientTextUtil.resolve(n));
					}
				}

				boolean hasNames = !names.isEmpty();
				if (hasNames) {
					class_2561 value = class_2561.method_43470(String.join(", ", names)).method_27692(class_124.field_1068);
					class_5250 line;
					if (cfg.hideMarksLabel) {
						line = class_2561.method_43473().method_10852(value);
					} else {
						line = class_2561.method_43471("velnozo.label.marks").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
						line.method_10852(value);
					}
					rightItems.add(line);
				} else if (cfg.showMarksIfNoneVisibility.showJade()) {
					class_2561 none = class_2561.method_43471("velnozo.value.none").method_27692(class_124.field_1063);
					class_5250 line;
					if (cfg.hideMarksLabel) {
						line = class_2561.method_43473().method_10852(none);
					} else {
						line = class_2561.method_43471("velnozo.label.marks").method_27692(class_124.field_1080)
							.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080));
						line.method_10852(none);
					}
					rightItems.add(line);
				}
			}

			// A shorter column leaves blank cells. For example, with 4 left items and 5 right
			// items, the fifth row starts directly with the separator.
			int maxRows = Math.max(leftItems.size(), rightItems.size());
			for (int i = 0; i < maxRows; i++) {
				class_5250 row = class_2561.method_43473();
				if (i < leftItems.size()) {
					row.method_10852(leftItems.get(i));
				}
				// The separator "  |  " is added to every row, even one whose left cell is empty,
				// so the right column stays behind a divider.
				row.method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1063));
				row.method_10852(class_2561.method_43470("|").method_27692(class_124.field_1063));
				row.method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1063));
				if (i < rightItems.size()) {
					row.method_10852(rightItems.get(i));
				}
				tooltip.add(row);
			}
		}
	}

	/**
	 * Post-processes the fully collected Jade tooltip for matching entities. It clears the tooltip
	 * when Jade output is off, rewrites the owner line, adds a gender symbol, and appends spacers
	 * so the tooltip is wide enough for the icons BorderCallback draws.
	 */
	@Environment(EnvType.CLIENT)
	private static final class TooltipFixCallback implements JadeTooltipCollectedCallback {
		/**
		 * Tags mark the elements this callback inserts, so later passes can find them and avoid
		 * adding them twice.
		 */
		private static final class_2960 RIGHT_PAD_TAG = class_2960.method_60655("cobblemon-detail-viewer", "jade_right_pad");
		private static final class_2960 GENDER_ICON_TAG = class_2960.method_60655("cobblemon-detail-viewer", "jade_gender_icon");

		/**
		 * The order matters: the owner line is fixed before details are extracted, and it is still
		 * fixed even when extraction returns null. The gender symbol is then added, and padding
		 * comes last so the spacers also reach the gender symbol's row.
		 */
		@Override
		public void onTooltipCollected(IBoxElement rootElement, Accessor accessor) {
			CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;

			if (!(accessor instanceof EntityAccessor ea)) {
				return;
			}

			class_1297 entity = ea.getEntity();
			if (entity == null || !COBBLEMON_POKEMON_ENTITY.equals(entity.getClass().getName())) {
				return;
			}
			if (PokemonHiderCompat.isHiddenPokemonEntity(entity)) {
				return;
			}

			ITooltip tooltip = rootElement.getTooltip();
			if (tooltip == null) {
				return;
			}
			// If Jade info rendering is disabled, remove Jade tooltip entirely.
			if (!cfg.useJade) {
				tooltip.clear();
				return;
			}
			if (tooltip.isEmpty()) {
				return;
			}

			fixOwnerLine(tooltip, accessor, entity, cfg);

			PokemonDetailsExtractor.PokemonDetails details = PokemonDetailsExtractor.extract(entity);
			if (details == null) {
				return;
			}

			applyGenderIcon(tooltip, details, cfg);

			int rightPad = computeJadeRightPad(details, cfg);

			// A spacer is appended to every non-empty alignment bucket of every row, which widens
			// each line by rightPad. Buckets that already carry the tag are skipped, so running
			// this again on the same tooltip does not stack padding.
			if (rightPad > 0) {
				for (int i = 0; i < tooltip.size(); i++) {
					for (IElement.Align align : IElement.Align.values()) {
						List<IElement> els = tooltip.get(i, align);
						if (els == null || els.isEmpty()) continue;
						if (hasRightPad(els)) continue;
						els.add(IElementHelper.get().spacer(rightPad, 0).tag(RIGHT_PAD_TAG));
					}
				}
			}
		}

		/**
		 * Checks only for the padding tag; any other element in the bucket is ignored.
		 */
		private static boolean hasRightPad(List<IElement> elements) {
			for (IElement e : elements) {
				if (RIGHT_PAD_TAG.equals(e.getTag())) return true;
			}
			return false;
		}

		/**
		 * Removing the tagged element before anything else means toggling the option or changing
		 * gender never leaves a stale or duplicate symbol. The symbol is added only in ICON mode
		 * and only for MALE or FEMALE, with a leading space and the color from PokemonGenderUtil.
		 */
		private static void applyGenderIcon(ITooltip tooltip, PokemonDetailsExtractor.PokemonDetails details, CobblemonDetailViewerConfig cfg) {
			// Remove any previous gender icon to avoid duplicates
			tooltip.remove(GENDER_ICON_TAG);

			if (!cfg.genderVisibility.showJade() || cfg.genderMode != CobblemonDetailViewerConfig.GenderMode.ICON) {
				return;
			}

			PokemonGenderUtil.Gender g = PokemonGenderUtil.detect(details.aspects());
			if (g != PokemonGenderUtil.Gender.MALE && g != PokemonGenderUtil.Gender.FEMALE) {
				return;
			}

			String sym = PokemonGenderUtil.symbol(g);
			if (sym == null || sym.isEmpty()) {
				return;
			}

			int col = PokemonGenderUtil.color(g);
			class_2561 comp = class_2561.method_43470(" " + sym).method_27694(s -> s.method_27703(class_5251.method_27717(col)));
			IElement el = IElementHelper.get().text(comp).tag(GENDER_ICON_TAG);

			// Prefer placing the gender icon on the title row so it doesn't add an extra Jade line.
			// Fall back to appending a new line only if the tooltip is empty.
			if (tooltip.size() > 0) {
				tooltip.append(0, el);
			} else {
				tooltip.add(el);
			}
		}

		/**
		 * Does nothing unless owner visibility is on. Otherwise it searches the rows for the first
		 * bucket whose joined text reads "Owner: <value>" and rebuilds that bucket.
		 */
		private static void fixOwnerLine(ITooltip tooltip, Accessor<?> accessor, class_1297 entity, CobblemonDetailViewerConfig cfg) {
			if (tooltip == null) {
				return;
			}

			if (cfg == null || !cfg.ownerVisibility.showJade()) {
				return;
			}

			// The name is resolved before the loop, even if no owner line turns out to exist.
			String resolved = resolveOwnerName(accessor, entity);

			// Find the first "Owner: <value>" line and rebuild it, replacing an empty or UUID value with the resolved name.
			for (int i = 0; i < tooltip.size(); i++) {
				// Buckets are checked left, then center, then right on each row, and the method
				// returns after the first match, so only one owner line is ever rewritten.
				for (IElement.Align align : new IElement.Align[]{IElement.Align.LEFT, IElement.Align.CENTER, IElement.Align.RIGHT}) {
					List<IElement> bucket = tooltip.get(i, align);
					if (bucket == null || bucket.isEmpty()) continue;

					// Reads each element's cached or plain message, because tooltip elements store
					// rendered text and not structured fields.
					String s = joinElementMessages(bucket);
					if (s == null || s.isBlank()) continue;
					s = s.trim();

					// Expect "Owner: <value>"
					int colon = s.indexOf(':');
					// A colon at index 0 means there is no label, so the bucket is skipped. The
					// label has to equal "Owner" ignoring case, so a line with a differently
					// worded label is left alone.
					if (colon <= 0) continue;
					String label = s.substring(0, colon).trim();
					if (!label.equalsIgnoreCase("Owner")) continue;

					String value = s.substring(colon + 1).trim();
					// The value is replaced only when it is empty or looks like a UUID and a
					// non-blank name was resolved. An existing real name is kept as it is.
					if ((value.isEmpty() || looksLikeUuid(value)) && resolved != null && !resolved.isBlank()) {
						value = resolved;
					}

					if (value == null || value.isBlank()) continue;

					class_5250 labelComp = class_2561.method_43470(label + ": ").method_27692(class_124.field_1080);
					class_5250 valueComp = class_2561.method_43470(value).method_27692(class_124.field_1068);

					// The bucket's contents are replaced in place with two fresh text elements,
					// the label plus ": " and then the value, so any earlier styling on the line
					// is dropped.
					bucket.clear();
					bucket.add(IElementHelper.get().text(labelComp));
					bucket.add(IElementHelper.get().text(valueComp));
					return;
				}
			}
		}

		/**
		 * Tries sources in order and returns the first non-blank result: an owner-like name in the
		 * server data; the entity's owner UUID, or one found in the server data; if no UUID is
		 * found, the display name of an entity returned by getOwner or getOwnerPlayer; then a
		 * username lookup for the UUID and the local player's own name. When only the UUID is
		 * known, it returns the UUID string.
		 */
		private static String resolveOwnerName(Accessor<?> accessor, class_1297 entity) {
			// 1) Try server tag from accessor
			String fromServer = extractOwnerNameFromServerData(accessor);
			if (fromServer != null && !fromServer.isBlank()) {
				return fromServer;
			}

			// 2) Try owner UUID from entity/server
			UUID uuid = PokemonOwnershipUtil.getOwnerUuid(entity);
			if (uuid == null) {
				uuid = extractOwnerUuidFromServerData(accessor);
			}
			if (uuid == null) {
				// 2b) Fallback: try reflective owner getters on the entity
				Object ownerEntity = ReflectionUtil.tryInvoke(entity, "getOwner").orElse(null);
				// When no UUID is available at all, this reflective path is the last chance, and
				// anything other than an entity with a non-blank name yields null.
				if (ownerEntity == null) {
					ownerEntity = ReflectionUtil.tryInvoke(entity, "getOwnerPlayer").orElse(null);
				}
				if (ownerEntity instanceof class_1297 e) {
					try {
						String n = e.method_5477().getString();
						if (n != null && !n.isBlank()) {
							return n;
						}
					} catch (Throwable ignored) {
					}
				}

				return null;
			}

			// Only reached with a non-null UUID, so the method always returns a non-null string
			// from here on.
			String name = OwnerNameUtil.resolveUsername(uuid);
			if (name == null || name.isBlank()) {
				class_310 mc = class_310.method_1551();
				if (mc != null && mc.field_1724 != null && uuid.equals(mc.field_1724.method_5667())) {
					String self = mc.field_1724.method_7334().getName();
					if (self != null && !self.isBlank()) {
						name = self;
					}
				}
			}
			if (name != null && !name.isBlank()) {
				return name;
			}

			// Fallback: show UUID string if we can't resolve a username.
			return uuid.toString();
		}

		/**
		 * Empty or missing server data gives null without scanning.
		 */
		private static String extractOwnerNameFromServerData(Accessor<?> accessor) {
			if (accessor == null) return null;
			class_2487 tag = accessor.getServerData();
			if (tag == null || tag.method_33133()) return null;
			return scanForOwnerName(tag, 0);
		}

		private static UUID extractOwnerUuidFromServerData(Accessor<?> accessor) {
			if (accessor == null) return null;
			class_2487 tag = accessor.getServerData();
			if (tag == null || tag.method_33133()) return null;
			return scanForOwnerUuid(tag, 0);
		}

		/**
		 * Expects an already lower-cased key. Substring matches mean a key such as "ownerName" or
		 * "trainerId" qualifies, while "ot" must match exactly.
		 */
		private static boolean keyLooksOwnerRelated(String keyLower) {
			return keyLower.contains("owner")
				|| keyLower.contains("trainer")
				|| keyLower.equals("ot")
				|| keyLower.contains("originaltrainer");
		}

		/**
		 * Searches at most three levels (depth 0 to 2) and returns the first non-blank string
		 * under an owner-like key that does not look like a UUID. It only descends into compounds
		 * whose own key looks owner-related.
		 */
		private static String scanForOwnerName(class_2487 tag, int depth) {
			// The depth cap bounds recursion on deeply nested server data.
			if (depth > 2) return null;
			for (String k : tag.method_10541()) {
				String kl = k.toLowerCase(Locale.ROOT);
				if (!keyLooksOwnerRelated(kl)) continue;

				// 8 = string tag, 10 = compound tag
				if (tag.method_10573(k, 8)) {
					String s = tag.method_10558(k);
					if (s != null && !s.isBlank() && !looksLikeUuid(s)) {
						return s;
					}
				}
				if (tag.method_10573(k, 10)) {
					String nested = scanForOwnerName(tag.method_10562(k), depth + 1);
					if (nested != null && !nested.isBlank()) return nested;
				}
			}
			return null;
		}

		/**
		 * Unlike scanForOwnerName, this descends into every nested compound up to depth 2, not
		 * just the owner-like ones. Owner-like keys are tried first as a stored UUID and then as a
		 * UUID-shaped string.
		 */
		private static UUID scanForOwnerUuid(class_2487 tag, int depth) {
			if (depth > 2) return null;
			for (String k : tag.method_10541()) {
				String kl = k.toLowerCase(Locale.ROOT);
				if (keyLooksOwnerRelated(kl)) {
					try {
						// The read is wrapped so that a malformed entry falls through to the
						// string form instead of aborting the scan.
						if (tag.method_25928(k)) return tag.method_25926(k);
					} catch (Throwable ignored) {
					}
					// UUID stored as string
					if (tag.method_10573(k, 8)) {
						String s = tag.method_10558(k);
						if (looksLikeUuid(s)) {
							try {
								return UUID.fromString(s.trim());
							} catch (Throwable ignored) {
							}
						}
					}
				}
				// This runs for every key, including owner-like keys that yielded nothing, so a
				// UUID nested inside an "owner" compound is still found.
				if (tag.method_10573(k, 10)) {
					UUID nested = scanForOwnerUuid(tag.method_10562(k), depth + 1);
					if (nested != null) return nested;
				}
			}
			return null;
		}

		/**
		 * A loose shape test: the trimmed text must be 36 characters long and contain exactly 4
		 * hyphens, the layout of the standard UUID string. Hex digits are not checked, so
		 * UUID.fromString can still reject a string that passes.
		 */
		private static boolean looksLikeUuid(String s) {
			if (s == null) return false;
			String t = s.trim();
			return t.length() == 36 && (t.chars().filter(ch -> ch == '-').count() == 4);
		}

		/**
		 * For each element it prefers the cached message and falls back to getMessage when that is
		 * blank or throws. Blank messages are skipped and the rest are concatenated with no
		 * separator, so "Owner:" and " name" join into "Owner: name".
		 */
		private static String joinElementMessages(List<IElement> elements) {
			StringBuilder sb = new StringBuilder();
			for (IElement e : elements) {
				String msg = null;
				try {
					msg = e.getCachedMessage();
				} catch (Throwable ignored) {
				}
				if (msg == null || msg.isBlank()) {
					try {
						msg = e.getMessage();
					} catch (Throwable ignored) {
					}
				}
				if (msg != null && !msg.isBlank()) {
					sb.append(msg);
				}
			}
			return sb.toString();
		}

		/**
		 * Walks rows from the bottom up and clears the bucket of the last "Owner:" line it finds.
		 * Only the bucket's contents are cleared; the row itself stays in place.
		 */
		private static void removeOwnerLine(ITooltip tooltip) {
			if (tooltip == null) {
				return;
			}

			for (int i = tooltip.size() - 1; i >= 0; i--) {
				for (IElement.Align align : IElement.Align.values()) {
					List<IElement> bucket = tooltip.get(i, align);
					if (bucket == null || bucket.isEmpty()) continue;

					String s = joinElementMessages(bucket);
					if (s == null || s.isBlank()) continue;
					s = s.trim();

					int colon = s.indexOf(':');
					if (colon <= 0) continue;
					String label = s.substring(0, colon).trim();
					if (label.equalsIgnoreCase("Owner")) {
						bucket.clear();
						return;
					}
				}
			}
		}

	}

	/**
	 * Draws on top of the rendered Jade tooltip for entities that pass the same filters. It draws
	 * an optional border for entities with both the shiny and alpha aspects, then a stack of icons
	 * at the right edge inside the padding that TooltipFixCallback reserved.
	 */
	@Environment(EnvType.CLIENT)
	private static final class BorderCallback implements JadeAfterRenderCallback {
		/**
		 * Unlike the other callbacks, this one does not check the entity class name here and
		 * relies on extraction returning null for entities it cannot read.
		 */
		@Override
		public void afterRender(IBoxElement rootElement, TooltipRect tooltipRect, class_332 guiGraphics, Accessor<?> accessor) {
			CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;

			// Only draw when Jade rendering is enabled
			if (!cfg.useJade) {
				return;
			}

			if (!(accessor instanceof EntityAccessor ea)) {
				return;
			}

			class_1297 entity = ea.getEntity();
			if (PokemonHiderCompat.isHiddenPokemonEntity(entity)) {
				return;
			}

			// Reuse the same details extraction as the tooltip callbacks.
			PokemonDetailsExtractor.PokemonDetails details = PokemonDetailsExtractor.extract(entity);
			if (details == null) {
				return;
			}

			computeJadeRightPad(details, cfg);

			class_5251.method_27717(cfg.specialTextColor & 0x00FF_FFFF);

			// The border requires both aspects, matched case-insensitively by isShinyAlpha, and
			// the showShinyAlphaBorder option.
			boolean drawGoldBorder = cfg.showShinyAlphaBorder && isShinyAlpha(details.aspects());

			class_768 r = tooltipRect.rect;
			float scale = 1.0f;
			// Jade's scale is read reflectively, first as a field and then as a getter. If neither
			// yields a Number, the scale stays at 1.0 and no conversion happens.
			Object scaleObj = ReflectionUtil.tryGetField(tooltipRect, "scale")
				.or(() -> ReflectionUtil.tryInvoke(tooltipRect, "getScale"))
				.orElse(null);
			if (scaleObj instanceof Number n) scale = n.floatValue();

			// Shrink the outer rect so that, after Jade scaling, the border sits 2px inside the tooltip.
			int w = r.method_3319();
			int h = r.method_3320();
			// Example: a 200x50 rect at scale 2 shrinks to 198x48 screen pixels, which becomes
			// 99x24 in drawing space. At scale 0.5 the same rect becomes 396x96.
			int shrinkScreenPx = 2;
			int wAdjScreen = Math.max(1, w - shrinkScreenPx);
			int hAdjScreen = Math.max(1, h - shrinkScreenPx);

			// Scales near zero are treated as unscaled to avoid dividing by zero.
			if (scale > 1e-4f) {
				// Convert to the scaled coordinate space the tooltip is drawn in.
				w = Math.max(1, Math.round(wAdjScreen / scale));
				h = Math.max(1, Math.round(hAdjScreen / scale));
			} else {
				w = wAdjScreen;
				h = hAdjScreen;
			}

			// Keep the border about one screen pixel thick at any scale.
			int thickness = 1;
			// Thickness is the rounded inverse of the scale, with a minimum of 1: scale 0.5 gives
			// 2, and scale 2 gives round(0.5) = 1.
			if (scale > 1e-4f && Math.abs(scale - 1.0f) > 1e-6f) {
				thickness = Math.max(1, Math.round(1.0f / scale));
			}

			if (drawGoldBorder) {
				// The configured color is forced fully opaque by OR-ing 0xFF000000 onto its RGB
				// bits.
				drawBorder(guiGraphics, 0, 0, w, h, thickness, 0xFF000000 | (cfg.shalphaBorderColor & 0x00FF_FFFF));
			}

			// Icons stack down from the top of the strip. When the caught icon is drawn, the PC
			// icon moves down by the clamped size plus 2; with size 16 the PC icon starts at y =
			// 18.
			int iconY = 0;

			if (cfg.caughtIconVisibility.showJade() && details.caught()) {
				drawItemIcon(guiGraphics, POKE_BALL_ID, w, iconY, cfg.overlayItemIconSize);
				iconY += Math.max(6, Math.min(32, cfg.overlayItemIconSize)) + 2;
			}

			if (cfg.pcDuplicatesVisibility.showJade()) {
				drawPcDuplicates(guiGraphics, details.pcDuplicates(), w, iconY, cfg.overlayItemIconSize);
			}
		}
	}

	/**
	 * Computes how wide the right-hand icon strip must be, so that TooltipFixCallback can widen
	 * the tooltip to fit. The PC entry needs the count text width plus a 3-pixel gap plus an icon
	 * slot, and the caught icon needs one slot. The wider of the two wins, plus a 6-pixel margin.
	 */
	private static int computeJadeRightPad(PokemonDetailsExtractor.PokemonDetails details, CobblemonDetailViewerConfig cfg) {
		int stripW = 0;

		class_310 mc = class_310.method_1551();
		if (mc != null && mc.field_1772 != null && details != null) {
			// An icon slot is the clamped size plus 2. For example, size 16 gives an 18-pixel
			// slot, so caught-only returns 18 + 6 = 24. A PC count whose text is W pixels wide
			// returns W + 21 + 6.
			final int iconSize = Math.max(6, Math.min(32, cfg.overlayItemIconSize));
			final int iconSlotW = iconSize + 2;

			if (cfg.pcDuplicatesVisibility.showJade()) {
				// Negative counts are clamped to 0 here, exactly as drawPcDuplicates does, so the
				// measured text matches the drawn text.
				String value = Integer.toString(Math.max(0, details.pcDuplicates()));
				int slotW = 3 + iconSlotW;
				stripW = Math.max(stripW, mc.field_1772.method_1727(value) + slotW);
			}

			if (cfg.caughtIconVisibility.showJade() && details.caught()) {
				stripW = Math.max(stripW, iconSlotW);
			}
		}

		// Keep a small gap.
		// We pass this as a spacer element so Jade will include it in the tooltip's preferred width.
		if (stripW > 0) {
			// Without a client or a font the width stays 0, no margin is added, and no padding
			// spacers are inserted.
			stripW += 6;
		}
		return stripW;
	}

	/**
	 * Matches only the three exact words, ignoring case.
	 */
	private static boolean isGenderAspect(String a) {
		return equalsIgnoreCaseExact(a, "male") || equalsIgnoreCaseExact(a, "female") || equalsIgnoreCaseExact(a, "genderless");
	}

	/**
	 * Both aspects must be present; the null-safe helpers make a null set count as neither.
	 */
	private static boolean isShinyAlpha(Set<String> aspects) {
		return hasAspect(aspects, "shiny") && hasAspect(aspects, "alpha");
	}

	private static boolean hasAspect(Set<String> aspects, String target) {
		if (aspects == null || target == null) return false;
		for (String a : aspects) {
			if (equalsIgnoreCaseExact(a, target)) return true;
		}
		return false;
	}

	/**
	 * Null-safe case-insensitive equality: either argument being null gives false instead of
	 * throwing.
	 */
	private static boolean equalsIgnoreCaseExact(String a, String b) {
		return a != null && b != null && a.equalsIgnoreCase(b);
	}

	/**
	 * Moves only the first case-insensitive match to index 0, keeping the order of everything
	 * else. A match already at the front, or no match at all, leaves the list unchanged.
	 */
	private static void moveToFront(List<String> list, String target) {
		if (list == null || list.isEmpty() || target == null) return;
		for (int i = 0; i < list.size(); i++) {
			String v = list.get(i);
			if (equalsIgnoreCaseExact(v, target)) {
				if (i > 0) {
					list.remove(i);
					list.add(0, v);
				}
				return;
			}
		}
	}

	/**
	 * Looks the item up in the registry and returns without drawing if the lookup gives null or
	 * class_1802.field_8162. The item is drawn at its base 16-pixel size scaled to the clamped
	 * target size and right-aligned in the panel: for example, size 24 gives scale 1.5 and, in a
	 * 100-wide panel, x = 74.
	 */
	private static void drawItemIcon(class_332 gg, class_2960 itemId, int panelWidth, int y, int sizePx) {
		class_1792 item = class_7923.field_41178.method_10223(itemId);
		if (item == null || item == class_1802.field_8162) {
			return;
		}

		class_1799 stack = new class_1799(item);
		int size = Math.max(6, Math.min(32, sizePx));
		// The x position never goes below 0, so a panel narrower than the icon puts the icon at
		// the left edge.
		int ix = Math.max(0, panelWidth - (size + 2));

		final int base = 16; // item render base size
		float scale = size / (float) base;

		// The transform is pushed and popped around the draw so the translation and scaling never
		// leak into later rendering.
		gg.method_51448().method_22903();
		gg.method_51448().method_46416(ix, y + 2, 0);
		gg.method_51448().method_22905(scale, scale, 1.0f);
		gg.method_51427(stack, 0, 0);
		gg.method_51448().method_22909();
	}

	/**
	 * Draws the PC icon in the same slot as drawItemIcon, then the duplicate count to its left,
	 * separated by a 3-pixel gap. Without a client or font, only the icon is drawn.
	 */
	private static void drawPcDuplicates(class_332 gg, int duplicates, int panelWidth, int y, int iconSizePx) {
		// Draw the PC block icon in the right strip
		drawItemIcon(gg, PC_BLOCK_ID, panelWidth, y, iconSizePx);

		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1772 == null) {
			return;
		}

		String value = Integer.toString(Math.max(0, duplicates));
		int size = Math.max(6, Math.min(32, iconSizePx));
		int ix = Math.max(0, panelWidth - (size + 2));

		int gap = 3;
		int textW = mc.field_1772.method_1727(value);
		// The text x is clamped at 0, and the count is drawn 2 pixels to the right of that
		// position. The vertical offset of 8 lowers the text from the top of the icon slot.
		int textX = Math.max(0, ix - gap - textW);
		int textY = y + 8;

		// Draw the count just to the left of the icon
		gg.method_51433(mc.field_1772, value, textX + 2, textY, 0xFFFFFF, true);
	}

	/**
	 * Fills four rectangles (top, bottom, left, right), each t pixels thick, inside the box from
	 * (x, y) to (x + w, y + h). The corners are covered twice.
	 */
	private static void drawBorder(class_332 gg, int x, int y, int w, int h, int thickness, int argb) {
		int t = Math.max(1, thickness);
		gg.method_25294(x, y, x + w, y + t, argb);
		gg.method_25294(x, y + h - t, x + w, y + h, argb);
		gg.method_25294(x, y, x + t, y + h, argb);
		gg.method_25294(x + w - t, y, x + w, y + h, argb);
	}
}
